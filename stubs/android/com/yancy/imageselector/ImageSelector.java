// Stand-in for yancy ImageSelector's ImageSelector. The picker is not part of this build: only an
// uncalled private method of the app (UserInfoActivity.selectPicture) opens it, and the app picks
// pictures through its own gallery and camera requests instead.
package com.yancy.imageselector;

import android.app.Activity;

public class ImageSelector {

    /** There is no picker to open: says so instead of pretending. */
    public static void open(Activity activity, ImageConfig config) {
        throw new UnsupportedOperationException("The image selector is not part of this build");
    }
}
