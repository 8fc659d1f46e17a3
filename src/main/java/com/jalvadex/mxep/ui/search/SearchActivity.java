/*
 * Lets the user type a keyword or tap one from recent history or hot searches, then opens
 * GoodsListActivity with that keyword. History is read from the "HISTORY" preference as a
 * comma-joined string in onCreate, kept in memory newest first with at most ten entries, and
 * written back in onDestroy. Keywords appear as TextView tags in two FlowLayouts, and each tag's
 * view id encodes its source: 0-9 index history, while 10 and above index hotKeys offset by ten.
 * onClickText decodes that id, and hot keywords are loaded from SearchApi on a background thread.
 */
package com.jalvadex.mxep.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvadex.android.framework.utils.PreferenceUtils;
import com.jalvadex.android.framework.utils.StringUtils;
import com.jalvadex.android.framework.widget.ClearEditText;
import com.jalvadex.android.framework.widget.FlowLayout;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.ApiModel;
import com.jalvadex.mxep.model.HotSearchBean;
import com.jalvadex.mxep.network.RetrofitUtils;
import com.jalvadex.mxep.network.apis.SearchApi;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.ui.goods.GoodsListActivity;
import com.jalvadex.mxep.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity{

    @BindView(R.id.et_keywords)
    ClearEditText etKeywords;
    @BindView(R.id.clear)
    TextView clear;
    @BindView(R.id.tv_history_emty)
    TextView tvHistoryEmty;
    @BindView(R.id.flowlayout_history)
    FlowLayout flowlayoutHistory;
    @BindView(R.id.layout_keys)
    LinearLayout layoutKeys;
    @BindView(R.id.flowlayout_hot)
    FlowLayout flowlayoutHot;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.search_lv_tips)
    ListView searchLvTips;

    private List<String> list = new ArrayList<>();
    /**
     * Newest first, at most ten entries; an entry's index is also its tag's view id.
     */
    private List<String> history = new ArrayList<>();
    /**
     * An entry's index plus ten is its tag's view id.
     */
    private List<String> hotKeys = new ArrayList<>();

    /**
     * The keyword goSearch acts on; each caller sets it just before calling.
     */
    private String currentSearchTip;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setHideTitle();
        getHistory();
        initListener();

        // getHistory must run first; each entry gets a tag whose id equals its index.
        if(history != null && history.size()>0){
           for(int i=0;i<history.size();i++){
               setView(i,flowlayoutHistory,history);
           }
        }

        loadHotData();
    }

    /**
     * 绑定事件
     */
    private void initListener(){

        // Either the IME send action or an Enter key event triggers a search; returning false
        // leaves the event unconsumed.
        etKeywords.setOnEditorActionListener((TextView v, int actionId, KeyEvent event)->{
            if(actionId == EditorInfo.IME_ACTION_SEND || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                currentSearchTip = etKeywords.getText().toString();
                goSearch();
            }
            return false;
        });

        // Emptying the field shows layout_keys again.
        etKeywords.setClearLinstener(()->{
            etKeywords.setText("");
            list.clear();
            layoutKeys.setVisibility(View.VISIBLE);
        });

    }

    /**
     * 开始搜索
     */
    private void goSearch(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        // A blank keyword only hides the keyboard; a non-blank one is saved to history before
        // GoodsListActivity starts.
        if(!StringUtils.isBlank(currentSearchTip)) {
            saveHistory(currentSearchTip);
            if(!StringUtils.isBlank(currentSearchTip)) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, GoodsListActivity.class);
                intent.putExtra("keywords",currentSearchTip);
                startActivity(intent);
            }else{
                ToastUtils.getInstance().show(R.string.keys_empty);
            }
        }
    }


    @OnClick(R.id.btn_back)
    protected void onClick(View v){
        switch(v.getId()){
            case R.id.btn_back:{
                finish();
                break;
            }
        }
    }

    /**
     * 加载热门搜索词
     */
    private void loadHotData(){

        RetrofitUtils.getInstance()
                .create(SearchApi.class)
                .searchByKeywords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<List<HotSearchBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiModel<List<HotSearchBean>> listApiModel) {
                        // Each hot keyword is appended to hotKeys and tagged with id i+10; the
                        // progress bar is hidden after all are added.
                        List<HotSearchBean> list = listApiModel.getResult();
                        for(int i=0;i<list.size();i++){
                            hotKeys.add(list.get(i).getKeywords());
                            setView(i+10,flowlayoutHot,hotKeys);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 保存搜索词
     * @param keys
     */
    private void saveHistory(String keys){

        // A keyword already in history is left where it is, not moved: with [a,b], searching "b"
        // keeps [a,b].
        if(history.contains(keys)){
        }else if( !StringUtils.isBlank(keys)) {
            tvHistoryEmty.setVisibility(View.GONE);
            clear.setVisibility(View.VISIBLE);
            // When ten entries are held, the oldest (the last) is dropped before prepending, so
            // the size stays at ten or fewer and ids stay in 0-9.
            if(history.size() >= 10)
                history.remove(history.size()-1);
           updateLayout(keys);
        }

    }

    /**
     * 更新历史记录
     * @param keys
     */
   private void updateLayout(String keys){


       // Rebuilds the list so the new key sits at index 0, then recreates every tag so ids match
       // the shifted indices: [a,b] plus c gives [c,a,b] with ids 0, 1 and 2.
       List<String> oldHistory = new ArrayList<>();
       oldHistory.addAll(history);
       history.clear();
       history.add(keys);
       history.addAll(oldHistory);
       flowlayoutHistory.removeAllViews();

       for(int i=0;i<history.size();i++){
             setView(i,flowlayoutHistory,history);
        }

    }

    /**
     * 添加 TextView 控件
     * @param layout
     * @param list
     */
    private void setView( int i,FlowLayout layout,List<String> list){
        TextView textView = new TextView(this);

        // Margins and padding below are raw pixel values.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,10);
        textView.setLayoutParams(params);
        textView.setBackgroundResource(R.drawable.shape_rectangle_white);
        textView.setTextAppearance(this,R.style.search_keys_style);

        // The id encodes the source: callers pass the history index, or the hot index plus ten.
        // Example: hot index 2 gets id 12, and its text comes from list.get(2).
        textView.setId(i);
        textView.setPadding(20,10,20,10);
        if(i>=10) {
            textView.setText(list.get(i-10));
        }else{
            textView.setText(list.get(i));
        }
        textView.setOnClickListener(v->onClickText(v));

        layout.addView(textView);

    }

    /**
     * 标签的点击事件
     * @param v
     */
    private void onClickText(View v){
        // Ids of 10 and above map to hotKeys. goSearch already saves the keyword, so the later
        // saveHistory finds it present and does nothing.
        if(v.getId()>=10){
            currentSearchTip = hotKeys.get(v.getId()-10);
            if(!StringUtils.isBlank(currentSearchTip)) {
                goSearch();
                saveHistory(currentSearchTip);
            }else{
                ToastUtils.getInstance().show(R.string.keys_empty);
            }
        }

        // Ids 0-9 map straight to history entries; hot-word ids never reach these cases.
        switch(v.getId()){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:{
                currentSearchTip = history.get(v.getId());
                if(!StringUtils.isBlank(currentSearchTip)) {
                    goSearch();
                }else{
                    ToastUtils.getInstance().show(R.string.keys_empty);
                }
                break;
            }

        }
    }

    /**
     * 获取历史搜索数据
     */
    private void getHistory(){
        String keys = PreferenceUtils.getString("HISTORY","");
        if(!StringUtils.isBlank(keys)){
            // History is stored as one comma-joined string, so a keyword containing a comma comes
            // back as several entries; only the first 10 are kept, so history ids stay within 0-9.
            String[] his = keys.split(",");
            for(int i=0;i<his.length && i<10;i++){
                history.add(his[i]);
            }
        }else{
            // With no stored history, shows the empty message and hides the clear button.
            tvHistoryEmty.setText(R.string.search_history_empty);
            tvHistoryEmty.setVisibility(View.VISIBLE);
            clear.setVisibility(View.GONE);
        }
    }

    /**
     * 清除搜索
     */
    @OnClick(R.id.clear)
    void clear(){

        // Clears the memory list, the tags and the stored preference at once, so onDestroy later
        // writes an empty string too.
        history.clear();
        flowlayoutHistory.removeAllViews();
        PreferenceUtils.edit().putString("HISTORY","").apply();
        tvHistoryEmty.setText(R.string.search_history_empty);
        tvHistoryEmty.setVisibility(View.VISIBLE);
        clear.setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Joins history with commas and no trailing comma: [c,a,b] becomes "c,a,b", and empty
        // history stores "".
        StringBuilder ids = new StringBuilder();

        int size = history.size();
        for(int i=0;i<size;i++){
            if(i+1==size)
                ids.append(history.get(i));
            else
                ids.append(history.get(i)+",");
        }

        PreferenceUtils.edit().putString("HISTORY",ids.toString()).apply();
    }
}
