/*
 * Serves the image selector's ImageLoader interface with Fresco. Each call decodes a local file
 * through the image pipeline and hands a bitmap to the ImageView on the UI thread.
 */
package com.jalvadex.mxep.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.datasource.DataSource;
import com.yancy.imageselector.ImageLoader;

import java.io.File;

/**
 * 图片选择器的 ImageLoader：用 Fresco 的图片管线解码本地图片，放进 ImageView。
 */
public class PicassoLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, final ImageView imageView) {
        ImageRequest request = ImageRequest.fromUri(Uri.fromFile(new File(path)));
        // The UI-thread executor runs the result callbacks on the main thread, where the ImageView
        // may be changed.
        Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // the pipeline recycles its bitmap after this call, so the view gets a copy
                if (bitmap != null) {
                    // The copy keeps the source bitmap's config and is immutable.
                    imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                }
            }

            // On failure the ImageView keeps whatever it showed before.
            @Override
            protected void onFailureImpl(DataSource dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
