package com.jalvadex.mxep.network;

import android.content.Context;

import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.utils.ProgressDialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that passes a result with err_code 0 to onSuccess and anything else, the
 * server's message or the failure's, to onFail. Given a Context it shows the progress dialog
 * until the answer arrives.
 */
public abstract class BaseCallback<T extends ApiModel> implements Callback<T> {
    private final boolean showProgress;

    public BaseCallback() {
        showProgress = false;
    }

    public BaseCallback(Context context) {
        showProgress = true;
        ProgressDialogUtils.show(context);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (showProgress) {
            ProgressDialogUtils.dismiss();
        }
        T body = response.body();
        if (response.isSuccessful() && body != null && body.getErr_code() == 0) {
            onSuccess(body);
        } else {
            onFail(body != null ? body.getErr_msg() : response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (showProgress) {
            ProgressDialogUtils.dismiss();
        }
        onFail(t.getMessage());
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFail(String msg);
}
