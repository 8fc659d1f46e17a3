/*
 * Shows the details of one auction from the user's history: its name, date serial number, the
 * number of participation records and, when a reward serial exists, the reward time and winning
 * number. onCreate reads the AuctionHistoryBean passed in the intent and then calls getData.
 * getData fetches the detail by that bean's order id off the main thread, then fills the header
 * views and the list on the main thread. Each list row shows one participation record, and tapping
 * its link opens JoinDialogFragment with the auction name and that record's numbers.
 */
package com.jalvadex.mxep.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.auction.AuctionDetailBean;
import com.jalvadex.mxep.model.order.AuctionHistoryBean;
import com.jalvadex.mxep.model.order.AuctionHistoryDetailBean;
import com.jalvadex.mxep.model.order.AuctionRecordBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.MineApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.cart.JoinDialogFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 夺宝详情界面
 */
public class SnatchDetailActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_date_sn)
    TextView tvDateSn;
    @BindView(R.id.tv_join_count)
    TextView tvJoinCount;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tv_reward_time)
    TextView tvRewardTime;
    @BindView(R.id.tv_reward_sn)
    TextView tvRewardSn;

    private AuctionHistoryBean auctionHistoryBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_detail);
        ButterKnife.bind(this);
        setTitle(R.string.auction_detail);

        Intent intent = getIntent();
        // The extra is keyed by the bean's simple class name, and callers must put the bean under
        // that key, because getData reads its order id without checking for null.
        auctionHistoryBean = (AuctionHistoryBean) intent.getSerializableExtra(AuctionHistoryBean.class.getSimpleName());

        getData();
    }

    @Override
    protected void getData() {
        // The base getData runs before this request; showLoadingView, showEmptyView and layoutMain
        // are not declared here and come from BaseActivity.
        super.getData();
        RetrofitUtils.getInstance().create(MineApi.class)
                .getAuctionDetailHistory(auctionHistoryBean.getOrder_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<AuctionHistoryDetailBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        layoutMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showEmptyView();
                    }

                    @Override
                    public void onNext(ApiModel<AuctionHistoryDetailBean> auctionHistoryDetailBeanApiModel) {
                        // Only err_code 0 fills the screen. The join count shown is the number of
                        // record entries, not the sum of their join counts: three records with 2,
                        // 5 and 1 joins show 3.
                        if (auctionHistoryDetailBeanApiModel.getErr_code() == 0) {
                            tvName.setText(auctionHistoryDetailBeanApiModel.getResult().getName());
                            tvDateSn.setText(String.format(getResources().getString(R.string.format_current_date_sn), auctionHistoryDetailBeanApiModel.getResult().getDate_sn()));
                            tvJoinCount.setText(String.format(getResources().getString(R.string.format_auctions_num),
                                    auctionHistoryDetailBeanApiModel.getResult().getRecords().size()));

                            // The reward views are only made visible and filled when reward_sn is
                            // non-blank; an empty or whitespace-only value skips this block.
                            if (!StringUtils.isBlank(auctionHistoryDetailBeanApiModel.getResult().getReward_sn())) {
                                tvRewardTime.setVisibility(View.VISIBLE);
                                tvRewardSn.setVisibility(View.VISIBLE);
                                tvRewardTime.setText(String.format(getResources().getString(R.string.format_reward_time),
                                        auctionHistoryDetailBeanApiModel.getResult().getReward_time()));
                                tvRewardSn.setText(String.format(getResources().getString(R.string.format_winner_reward_sn),
                                        auctionHistoryDetailBeanApiModel.getResult().getReward_sn()));
                            }

                            // A new adapter is built from the result each time a response
                            // succeeds.
                            initAdapter(auctionHistoryDetailBeanApiModel.getResult());
                        }
                    }
                });
    }

    /**
     * model is captured so that each row's click handler can pass the auction name along with that
     * row's own numbers.
     */
    private void initAdapter(final AuctionHistoryDetailBean model) {
        QuickAdapter<AuctionRecordBean> adapter = new QuickAdapter<AuctionRecordBean>(this,
                R.layout.list_item_snatch_detail) {
            @Override
            protected void convert(BaseAdapterHelper helper, final AuctionRecordBean item) {
                // Each row shows the creation time, its join count through format_people_num, and
                // a fixed show_number label in the link colour that acts as the tap target.
                helper.setText(R.id.tv_item_create_time, item.getCreate_time())
                        .setText(R.id.tv_item_join_count,
                                String.format(getResources().getString(R.string.format_people_num), item.getJoin_count()))
                        .setText(R.id.tv_item_sns, getResources().getString(R.string.show_number))
                        .setTextColor(R.id.tv_item_sns, getResources().getColor(R.color.link))
                        .setOnClickListener(R.id.tv_item_sns, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The bean passed to the dialog carries only the auction name and
                                // this record's numbers, and its other fields stay unset.
                                AuctionDetailBean auctionDetailBean = new AuctionDetailBean();
                                auctionDetailBean.setName(model.getName());
                                auctionDetailBean.setSns(item.getSns());

                                JoinDialogFragment dialogFragment = JoinDialogFragment.newInstance(auctionDetailBean);
                                dialogFragment.show(getSupportFragmentManager(), SnatchDetailActivity.class.getSimpleName());
                            }
                        });
            }
        };
        adapter.addAll(model.getRecords());
        listView.setAdapter(adapter);
    }
}
