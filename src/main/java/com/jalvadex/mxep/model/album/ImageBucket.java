/*
 * Holds a named group of image items; count starts at zero and nothing here keeps it in step with
 * the list.
 */
package com.jalvadex.mxep.model.album;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
