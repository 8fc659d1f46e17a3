/*
 * Shows a grid of album images passed in through the intent and returns the chosen image's path to
 * the caller. The list arrives as a serializable extra, is reversed in place, and backs the grid
 * adapter. Tapping a cell finishes with result code 403 and the path under the "path" extra.
 */
package com.jalvadex.mxep.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvadex.mxep.R;
import com.jalvadex.mxep.adapter.ImageGridAdapter;
import com.jalvadex.mxep.model.album.ImageItem;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.AlbumHelper;

import java.util.Collections;
import java.util.List;

public class ImageGridActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private List<ImageItem> dataList;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        setTitle(R.string.albums);

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        // The extra must be present, because the cast result is reversed on the next line and a
        // null list would throw there.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        Collections.reverse(dataList);
        initView();
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// The adapter and the click handler share dataList, so a tapped position maps to the same
		// reversed order the grid shows.
		adapter = new ImageGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
                // 返回所选图片路径
                String path = dataList.get(position).imagePath;
                Intent intent = new Intent();
                intent.putExtra("path", path);
                ImageGridActivity.this.setResult(403, intent);
                ImageGridActivity.this.finish();
			}

		});
	}

}
