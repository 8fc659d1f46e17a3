/*
 * Turns a ViewPager into a timed carousel. One Runnable is posted with postDelayed, and after each
 * page turn it posts itself again, so the autoScroll flag and removeCallbacks control the whole
 * chain. Touches pause it, and attaching or detaching the view starts or cancels the pending turn.
 */
package com.jalvadex.android.framework.views.loopviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 * 手指按下时暂停，抬起后继续；startAutoScroll 重新计时，不会叠加多个计时器。
 */
public class AutoLoopViewPager extends ViewPager {

    private long interval = 3000;
    /**
     * The only switch that lets schedule() post the next turn.
     */
    private boolean autoScroll;

    /**
     * Moves one page forward and re-posts itself. With fewer than two pages it turns nothing but
     * keeps the timer going, so pages added later start moving.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // With 3 pages, item 2 gives (2 + 1) % 3 = 0, and that wrap to the first page
                // jumps without smooth scrolling.
                int next = (getCurrentItem() + 1) % count;
                setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 翻页间隔（毫秒）
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 开始（或重新开始）自动翻页
     */
    public void startAutoScroll() {
        autoScroll = true;
        // schedule() drops any pending turn first, so repeated calls restart the delay instead of
        // adding timers.
        schedule();
    }

    /**
     * 停止自动翻页
     */
    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    private void schedule() {
        // Removing first keeps at most one turn pending at any time.
        removeCallbacks(scrollTask);
        if (autoScroll) {
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A pending turn is dropped while the finger is down, so the page does not change
            // under the user's drag.
            removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing or cancelling starts a full new interval; nothing is posted if auto scroll
            // is off.
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes on reattach only if auto scroll is still on.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn so nothing runs against a detached view.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
