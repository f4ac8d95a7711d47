// Stand-in for PanoramaGL's PLUtils, written from this project's callers
// (Detail360ViewPanoramicActivity): reads a drawable resource as a bitmap.
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PLUtils {

    public static Bitmap getBitmap(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
