/*
 * Runs one Alipay payment for the order string in the "payInfo" extra and closes with a result
 * code for the caller. onCreate starts a worker thread that calls PayTask.pay, pulls the
 * resultStatus value out of the reply with getStatus, and posts it to mHandler. The handler shows
 * a toast, picks the activity result from that status, and finishes. onActivityResult passes a 802
 * result from request 100 back to the caller.
 */
package com.jalvadex.mxep.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.utils.ToastUtils;

public class AliPayClientActivity extends Activity {

    private static final int RQF_PAY = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.obj.toString();
            if (!StringUtils.isBlank(result)) {
                // Default for any non-blank status; the branches below override it for 9000 (802),
                // 6001 and 8000 (816) and 7001 (824), so "4000", for example, ends with 801 and
                // the system-exception toast.
                setResult(801);
                if (result.equals("9000")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_succeed));
                    setResult(802);
                } else if (result.equals("4000")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
                } else if (result.equals("4001")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
                } else if (result.equals("4003")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_account_exception));
                } else if (result.equals("4004")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_has_unbound));
                } else if (result.equals("4005")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
                } else if (result.equals("4006")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_order_error));
                } else if (result.equals("4010")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
                } else if (result.equals("6000")) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
                } else if (result.equals("6001")) {
                    setResult(816);
                } else if (result.equals("7001")) {
                    setResult(824);
                } else if (result.equals("8000")) {
                    setResult(816);
                } else {

                    ToastUtils.getInstance().show(getResources().getString(R.string.pay_error));
                }
            } else {
                // A blank status sets no result, so the caller gets the activity's default
                // cancelled result.
                ToastUtils.getInstance().show(getResources().getString(R.string.alipay_system_exception));
            }
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ali_pay_client);


        Intent intent = getIntent();

        // The try covers only setup on the main thread; an exception thrown inside run() on
        // payThread is not caught here.
        try {
            final String payInfo = intent.getStringExtra("payInfo");

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(AliPayClientActivity.this);
                    // pay blocks until the Alipay flow ends, which is why it runs on payThread
                    // rather than the main thread.
                    String result = alipay.pay(payInfo, true);
                    String status = getStatus(result);
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = status;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AliPayClientActivity.this, R.string.handle_error, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays only a 802 result for request 100, with its data; any other result leaves this
        // activity open.
        if (requestCode == 100 && resultCode == 802) {    //支付完成
            setResult(resultCode, data);
            finish();
        }
    }


    /**
     * 获取订单状态resultStatus
     */
    private String getStatus(String mResult) {

        // Takes the text between "resultStatus=" and ";memo" after dropping every brace. Example:
        // "resultStatus={9000};memo={};result={}" becomes "resultStatus=9000;memo=;result=",
        // index1 is 0+13=13, ";memo" sits at 17, and substring(13,17) gives "9000".
        String key1 = "resultStatus=";
        String key2 = ";memo";

        String resultStatus = mResult.replace("{", "");
        resultStatus = resultStatus.replace("}", "");

        String result = resultStatus;

        int index1 = result.indexOf(key1);

        int length1 = key1.length();

        // If ";memo" is absent, index2 is -1 and substring throws; the exception is only logged
        // and the brace-stripped reply is returned whole.
        try {
            index1 += length1;
            if (key2 != null) {
                int index2 = result.indexOf(key2);
                result = result.substring(index1, index2);
            } else {
                result = result.substring(index1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
