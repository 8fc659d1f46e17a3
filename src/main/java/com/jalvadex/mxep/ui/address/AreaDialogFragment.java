/*
 * Lets the user pick a province, then a city, then a district from one list that is reloaded from
 * the area API after each tap, and hands the finished selection to the host activity.
 * onActivityCreated builds the adapter and loads the provinces. Each item click fills the next
 * level of the shared Address and starts the next loader, whose callback replaces the list
 * contents. Which level a tap belongs to depends only on which ids in that Address are still 0, so
 * failure callbacks reset an id to step back a level. The host must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
package com.jalvadex.mxep.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.Address;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.AreaModel;
import com.jalvadex.mxep.network.BaseCallback;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.AreaApi;
import com.jalvadex.mxep.utils.DividerItemDecoration;
import com.jalvadex.mxep.utils.ProgressDialogUtils;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.List;

public class AreaDialogFragment extends DialogFragment {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created empty in initAdapter. Each loader replaces its whole contents, so it shows one level
     * at a time.
     */
    private BaseQuickAdapter<AreaModel> mAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the selection built across taps, and its province and city ids also decide which level
     * is on screen. It starts fresh with each fragment instance, so reopening the dialog starts
     * again at provinces.
     */
    private Address address = new Address();

    public AreaDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty, and nothing in the fragment reads it.
     */
    public static AreaDialogFragment newInstance() {
        AreaDialogFragment fragment = new AreaDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar; passing 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_dialog, container, false);
        ButterKnife.bind(this, view);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Draws a divider in the divider colour between the vertical rows.
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.color.divider, 1);
        rvList.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before getProvinces runs, because its success callback calls
        // setNewData on mAdapter.
        initAdapter();

        getProvinces();
    }

    private void initAdapter() {
        // Starts with a null data list; each row shows only the area name.
        mAdapter = new BaseQuickAdapter<AreaModel>(R.layout.list_item_address_text, null) {
            @Override
            protected void convert(BaseViewHolder helper, AreaModel item) {
                helper.setText(R.id.tv_name, item.getName());
            }
        };

        mAdapter.openLoadAnimation();
        rvList.setAdapter(mAdapter);

        // position indexes whichever level the adapter currently holds, so the same handler serves
        // all three levels.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                AreaModel model = mAdapter.getItem(position);

                // Example: with all ids 0, tapping a province with id 5 stores it and loads its
                // cities. The next tap sees province 5 and city 0, so it stores the city and loads
                // counties. The third tap fills the district, passes the whole Address to the host
                // and closes the dialog.
                if (address.getProvince_id() == 0) {
                    address.setProvince_id(model.getId());
                    address.setProvince_name(model.getName());
                    getCitys(model.getId());
                } else if (address.getCity_id() == 0) {
                    address.setCity_id(model.getId());
                    address.setCity_name(model.getName());
                    getCounties(model.getId());
                } else {
                    address.setDistrict_id(model.getId());
                    address.setDistrict_name(model.getName());
                    // Reached only after the province and city are already set, so the host
                    // receives all three levels together.
                    mListener.onFragmentInteraction(address);
                    dismiss();
                }
            }
        });
    }

    /**
     * Each loader shows a progress dialog and dismisses it on both success and failure. On failure
     * the server message is shown and the current list stays, and the tapped level is chosen
     * again.
     */
    private void getProvinces() {
        ProgressDialogUtils.show(getContext());

        RetrofitUtils.getInstance().create(AreaApi.class).getProvinces()
                .enqueue(new BaseCallback<ApiModel<List<AreaModel>>>() {
                    @Override
                    protected void onSuccess(ApiModel<List<AreaModel>> response) {
                        ProgressDialogUtils.dismiss();
                        mAdapter.setNewData(response.getResult());
                    }

                    @Override
                    protected void onFail(String msg) {
                        ToastUtils.getInstance().show(msg);
                        ProgressDialogUtils.dismiss();
                    }
                });
    }

    private void getCitys(int provinceId) {
        ProgressDialogUtils.show(getContext());

        RetrofitUtils.getInstance().create(AreaApi.class).getCities(provinceId)
                .enqueue(new BaseCallback<ApiModel<List<AreaModel>>>() {
                    @Override
                    protected void onSuccess(ApiModel<List<AreaModel>> response) {
                        ProgressDialogUtils.dismiss();
                        mAdapter.setNewData(response.getResult());
                    }

                    @Override
                    protected void onFail(String msg) {
                        ToastUtils.getInstance().show(msg);
                        ProgressDialogUtils.dismiss();
                        // The city list never replaced the provinces, so a zero province id makes
                        // the next tap count as a province choice again.
                        address.setProvince_id(0);
                    }
                });
    }

    private void getCounties(int cityId) {
        ProgressDialogUtils.show(getContext());

        RetrofitUtils.getInstance().create(AreaApi.class).getCounties(cityId)
                .enqueue(new BaseCallback<ApiModel<List<AreaModel>>>() {
                    @Override
                    protected void onSuccess(ApiModel<List<AreaModel>> response) {
                        ProgressDialogUtils.dismiss();
                        mAdapter.setNewData(response.getResult());
                    }

                    @Override
                    protected void onFail(String msg) {
                        ToastUtils.getInstance().show(msg);
                        ProgressDialogUtils.dismiss();
                        // The county list never loaded, so a zero city id makes the next tap on
                        // the city list count as a city choice.
                        address.setCity_id(0);
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching fail at once with a
        // RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }

    /**
     * Receives the dialog's Address with province, city and district ids and names filled.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Address model);
    }

}
