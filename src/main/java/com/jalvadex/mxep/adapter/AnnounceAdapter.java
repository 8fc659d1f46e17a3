/*
 * Binds auction rows in the announcement list. Each row shows the item's image, name and period
 * number, and its footer switches by status: status 2 shows a live countdown to the reward time,
 * and status 3 shows the winner, reward number, join count and reveal time. Countdowns run through
 * a shared CountDownTask that a caller supplies with setCountDownTask, keyed by each row's view.
 * Deadlines are placed on that task's elapsed-realtime clock through baseMillis. When a countdown
 * ends, the row shows a fixed message, and three seconds later the BaseCall callback fires with a
 * null view.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvadex.android.framework.utils.DateUtils;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.interfaces.BaseCall;
import com.jalvadex.mxep.model.auction.AuctionBean;
import com.jalvadex.mxep.utils.SpannableStringUtils;

import io.github.quatenex.countdown.CountDownTask;
import io.github.quatenex.countdown.CountDownTimers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnnounceAdapter extends BaseQuickAdapter<AuctionBean> {

    private Context cxt;
    private BaseCall call;
    private CountDownTask mCountDownTask;
    /**
     * Elapsed-realtime reading that countdown deadlines are offset from; it is taken at
     * construction and can be replaced with setBaseMillis.
     */
    private long baseMillis;

    public AnnounceAdapter(Context context, BaseCall call) {
        super(R.layout.list_item_announce, null);
        this.cxt=context;
        this.call = call;
        this.baseMillis = CountDownTask.elapsedRealtime();
    }

    public void setBaseMillis(long baseMillis) {
        this.baseMillis = baseMillis;
    }

    public void setCountDownTask(CountDownTask countDownTask) {
        // Rebinds every row so that visible items start their countdowns on the new task.
        this.mCountDownTask = countDownTask;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, AuctionBean data) {
        // Reads the bean at the holder's adapter position rather than from the data argument.
        AuctionBean bean=mData.get(helper.getAdapterPosition());
        if(bean!=null){
            SimpleDraweeView iv_thumb = helper.getView(R.id.iv_module);
            Uri uri = Uri.parse(bean.getThumb());
            iv_thumb.setImageURI(uri);
            helper.setText(R.id.tv_name,bean.getName());
            helper.setText(R.id.tv_orderno1, String.format(cxt.getResources().getString(R.string.format_date_sn),bean.getDate_sn()));
            helper.setText(R.id.tv_orderno2,String.format(cxt.getResources().getString(R.string.format_date_sn),bean.getDate_sn()));

            helper.setVisible(R.id.layout_count_down_timer,bean.getStatus()==2);
            helper.setVisible(R.id.layout_out,bean.getStatus()==3);
            // Views are recycled, so the timer text is cleared and its countdown cancelled before
            // each bind to drop a previous row's countdown.
            helper.setText(R.id.tv_count_down_timer, "");
            cancelCountDown(helper.getConvertView());
            if(bean.getStatus()==1){

            }else if(bean.getStatus()==2){
                Date d1=DateUtils.parseDatetime(bean.getCurrent_time());
                Date d2=DateUtils.parseDatetime(bean.getReward_time());
                long current_time = d1.getTime();
                long reward_time=d2.getTime();
                // Adds the server-side time left to the elapsed-realtime base to get an absolute
                // deadline. For example, current 10:00:00, reward 10:00:30 and baseMillis 5,000
                // give 35,000.
                long differenceTime=reward_time-current_time+baseMillis;
                //倒计时为0秒之后显示状态
                if (differenceTime > 1000&&(reward_time-current_time)>0) {
                    startCountDown(differenceTime,helper.getConvertView());
                }
                else{
                    helper.setText(R.id.tv_count_down_timer, "");
                    cancelCountDown(helper.getConvertView());
                }
            }else if(bean.getStatus()==3){
                helper.setText(R.id.tv_lucky, SpannableStringUtils.formatWinner(cxt,bean.getWinner()))
                        .setText(R.id.tv_fortuna, SpannableStringUtils.formatRewardSn(cxt,bean.getReward_sn()))
                        .setText(R.id.tv_people_num, String.format(cxt.getString(R.string.format_joined_count),bean.getJoined_count()));
                SimpleDateFormat f;
                try {
                    f = new SimpleDateFormat("MM/dd HH:mm");
                    // Reward time is parsed as yyyy-MM-dd HH:mm:ss and shown as MM/dd HH:mm, which
                    // drops the year and seconds. A parse failure prints the trace and leaves the
                    // out-time text unset.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.getReward_time());
                    helper.setText(R.id.tv_out_time,  String.format(cxt.getString(R.string.format_reward_time),f.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }

    }

    private void startCountDown(long deadline, View convertView) {
        if (mCountDownTask != null) {
            // Registers the row view with a 50 ms tick; no countdown starts while no task has been
            // set.
            mCountDownTask.until(convertView, deadline, 50, new CountDownTimers.OnCountDownListener() {
                @Override
                public void onTick(View view, long leftTime) {
                    doOnTick(view, leftTime);
                }

                @Override
                public void onFinish(View view) {
                    doOnFinish(view);
                }
            });
        }
    }

    private void doOnTick(View view, long leftTime) {
        TextView tvTimer = (TextView) view.findViewById(R.id.tv_count_down_timer);
        // Hours, minutes, seconds and milliseconds of the time left, whatever the time zone; the
        // milliseconds print at least two digits. Example: 3,665,430 ms shows "01:01:05:430".
        tvTimer.setText(String.format("%02d:%02d:%02d:%02d", leftTime / 3600000, leftTime / 60000 % 60, leftTime / 1000 % 60, leftTime % 1000));
    }

    private void doOnFinish(View view) {
        TextView tvTimer = (TextView) view.findViewById(R.id.tv_count_down_timer);
        tvTimer.setText("揭晓中");
        // The Handler is bound to the calling thread's looper. After 3000 ms it calls onBasicClick
        // with null, so the callback must accept a null view.
        new Handler().postDelayed(() -> call.onBasicClick(null),3000);
    }

    private void cancelCountDown(View convertView) {
        if(mCountDownTask !=null) {
            mCountDownTask.cancel(convertView);
        }
    }


}
