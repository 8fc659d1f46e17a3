/*
 * Shows one auction's name and the user's numbers in a dialog without a title. The bean goes in
 * through the arguments Bundle, so it is still there when the system recreates the fragment.
 */
package com.jalvadex.mxep.ui.cart;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;

import java.util.ArrayList;

/**
 * 我的全部夺宝号码：显示商品名称和该期里我的所有号码。
 */
public class JoinDialogFragment extends DialogFragment {

    private AuctionDetailBean bean;

    /**
     * Use this factory rather than the constructor: onCreate reads the bean back from these
     * arguments.
     */
    public static JoinDialogFragment newInstance(AuctionDetailBean bean) {
        JoinDialogFragment fragment = new JoinDialogFragment();
        Bundle args = new Bundle();
        // The key is the bean class's simple name; onCreate must read it back with the same key.
        args.putSerializable(AuctionDetailBean.class.getSimpleName(), bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the no-title style takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Expects arguments set by newInstance; without them getArguments() is null.
        bean = (AuctionDetailBean) getArguments().getSerializable(AuctionDetailBean.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_join, container, false);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        GridView gvSns = (GridView) view.findViewById(R.id.gv_sns);
        tvName.setText(bean.getName());
        // A null number list is shown as an empty grid.
        gvSns.setAdapter(new ArrayAdapter<>(getContext(), R.layout.grid_item_join_sn,
                bean.getSns() == null ? new ArrayList<String>() : bean.getSns()));
        // The close text dismisses the dialog.
        view.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
