// Stand-in for yancy ImageSelector's ImageLoader. The picker itself is not part of this build
// (see ImageSelector); only an uncalled private method of the app refers to it.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

/** Shows the picture at a path in an ImageView; the picker's grid would use it. */
public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
