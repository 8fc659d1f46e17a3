/*
 * Bottom share sheet listing five share targets in a RecyclerView. Each row is built from a map
 * holding a drawable id and a label. Tapping a row passes its list position to
 * ShareController.share and closes the screen; the cancel button or a touch above the sheet also
 * closes it.
 */
package com.jalvadex.mxep.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.controller.ShareController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends Activity {

    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.layout_main)
    LinearLayout layoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        // Binding must come before initAdapter, which uses mRecyclerView.
        ButterKnife.bind(this);

        initAdapter();
        // Looks up the same view that is bound as btnCancel.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        BaseQuickAdapter<HashMap<String, Object>> adapter = new BaseQuickAdapter<HashMap<String, Object>>(R.layout.grid_item_share, getData()) {
            @Override
            protected void convert(final BaseViewHolder helper, final HashMap<String, Object> item) {
                // ItemImage holds a boxed resource id, so it is turned to text and parsed back to
                // an int for the image.
                helper.setImageResource(R.id.ItemImage, Integer.parseInt(item.get("ItemImage").toString()));
                helper.setText(R.id.ItemText, item.get("ItemText").toString());
            }
        };

        mRecyclerView.setAdapter(adapter);
        // position is the row's index in the getData list, so the share target depends on the
        // order in which getData adds the entries.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                new ShareController(ShareActivity.this).share(position);
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y =event.getY();
        // Only touches not taken by child views arrive here. One whose y lies above the top edge
        // of layoutMain closes the screen; other touches are consumed and ignored.
        if (layoutMain.getTop()>y) {
            finish();
        }
        return true;
    }

    /**
     * Builds five rows in a fixed order that also sets the positions passed to share; the first
     * two rows share one icon, as do the third and fifth.
     */
    private List<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("ItemImage", R.drawable.ico_login_weixin);
        map.put("ItemText", getResources().getString(R.string.weixin));
        lstImageItem.add(map);

        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("ItemImage", R.drawable.ico_login_weixin);
        map1.put("ItemText", getResources().getString(R.string.wechat_moments));
        lstImageItem.add(map1);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("ItemImage", R.drawable.ico_login_qq);
        map2.put("ItemText", getResources().getString(R.string.tencent_qq));
        lstImageItem.add(map2);

        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("ItemImage", R.drawable.ico_login_sina);
        map3.put("ItemText", getResources().getString(R.string.sina));
        lstImageItem.add(map3);

        HashMap<String, Object> map4 = new HashMap<>();
        map4.put("ItemImage", R.drawable.ico_login_qq);
        map4.put("ItemText", getResources().getString(R.string.tencent_qzone));
        lstImageItem.add(map4);

        return lstImageItem;
    }
}
