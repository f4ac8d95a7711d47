// Stand-in for PanoramaGL's PLImage, written from this project's callers
// (Detail360ViewPanoramicActivity): an image of a panorama face or a hotspot, kept as a bitmap.
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {

    private final Bitmap bitmap;

    private PLImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** With copy the image keeps its own copy of the bitmap, otherwise the bitmap itself. */
    public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
        return new PLImage(copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
