package com.jalvadex.mxep.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalvadex.mxep.model.album.ImageBucket;
import com.jalvadex.mxep.model.album.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册助手：从 MediaStore 读出手机里的图片，按所在相册（bucket）分组，并配上缩略图路径。
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver resolver;
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<>();

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (resolver == null) {
            resolver = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * 相册列表，每次都重新读取 MediaStore；每个相册的 imageList 是 ArrayList&lt;ImageItem&gt;
     */
    public synchronized List<ImageBucket> getImagesBucketList() {
        buildImagesBucketList();
        return new ArrayList<>(buckets.values());
    }

    private void buildImagesBucketList() {
        buckets.clear();
        Map<String, String> thumbnails = new HashMap<>();
        String[] thumbColumns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    thumbnails.put(String.valueOf(cur.getLong(0)), cur.getString(1));
                }
            } finally {
                cur.close();
            }
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String path = cur.getString(1);
                    if (path == null) {
                        continue;
                    }
                    String bucketId = cur.getString(2);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cur.getString(3);
                        bucket.imageList = new ArrayList<>();
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = String.valueOf(cur.getLong(0));
                    item.imagePath = path;
                    item.thumbnailPath = thumbnails.get(item.imageId);
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                cur.close();
            }
        }
    }
}
