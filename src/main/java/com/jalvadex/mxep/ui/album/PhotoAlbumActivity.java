/*
 * Lists the device's image buckets once the read permission is granted, opens ImageGridActivity
 * for a tapped bucket, and passes a result with code 403 back to its own caller unchanged. The
 * permission check decides whether loading happens at once or after the system dialog answers
 * request 98.
 */
package com.jalvadex.mxep.ui.album;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.jalvadex.mxep.R;
import com.jalvadex.mxep.model.album.ImageBucket;
import com.jalvadex.mxep.model.album.ImageItem;
import com.jalvadex.mxep.ui.base.BaseActivity;
import com.jalvadex.mxep.utils.AlbumHelper;
import com.jalvadex.mxep.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册列表：点一个相册进入 ImageGridActivity 选图，选中的图片（结果 403，"path"）原样交回调用者。
 */
public class PhotoAlbumActivity extends BaseActivity {
    @BindView(R.id.listView)
    ListView listView;

    private QuickAdapter<ImageBucket> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        setTitle(R.string.albums);
        adapter = new QuickAdapter<ImageBucket>(this, R.layout.list_item_album) {
            @Override
            protected void convert(BaseAdapterHelper helper, ImageBucket item) {
                // Each bucket needs at least one image, since the first one is used as the cover.
                ImageItem cover = item.imageList.get(0);
                // Uses the thumbnail when there is one and falls back to the full image path.
                String path = cover.thumbnailPath != null ? cover.thumbnailPath : cover.imagePath;
                ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).setImageURI(Uri.fromFile(new File(path)));
                helper.setText(R.id.tv_name, item.bucketName);
                helper.setText(R.id.tv_count, String.format(getString(R.string.format_album_count), item.count));
            }
        };
        listView.setAdapter(adapter);
        // With the permission already held, buckets load at once; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadBuckets();
        } else {
            // Request code 98 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, new String[]{readPermission()}, 98);
        }
    }

    /**
     * Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES; older versions ask for
     * READ_EXTERNAL_STORAGE.
     */
    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 98) {
            // An empty grantResults array, as when the request is cancelled, counts as a refusal:
            // the user sees a message and the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBuckets();
            } else {
                ToastUtils.getInstance().show(R.string.album_permission_info);
                finish();
            }
        }
    }

    /**
     * Initializes the helper before reading buckets; the list is replaced as a whole, and an empty
     * result shows the empty view.
     */
    private void loadBuckets() {
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        adapter.replaceAll(helper.getImagesBucketList());
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    @OnItemClick(R.id.listView)
    void onBucketClick(int position) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // a copy: ImageGridActivity reverses the list it is given
        intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, new ArrayList<>(adapter.getItem(position).imageList));
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 403 result is forwarded, with the same data intent; any other result, such as
        // backing out of the grid, leaves the album list open.
        if (requestCode == 100 && resultCode == 403) {
            setResult(403, data);
            finish();
        }
    }
}
