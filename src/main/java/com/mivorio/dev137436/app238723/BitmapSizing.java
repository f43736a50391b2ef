/*
 * Works out a power-of-two BitmapFactory sample size so that a decoded image fits both the
 * requested bounds and the GPU texture limit kept in the static fields.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.BitmapFactory;

public final class BitmapSizing {

    /**
     * These are set elsewhere; a value of 0 or less means unknown, and 1024 is assumed in its
     * place.
     */
    static int maxTextureWidth;
    static int maxTextureHeight;

    static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        int mt = maxTextureWidth > 0 ? maxTextureWidth : 1024;
        String m = "max texture size: " + mt;
        int mh = maxTextureHeight > 0 ? maxTextureHeight : 1024;
        m += " x " + mh;

        m = "requested max: 1024 x 1024" + "\r\n" + m;
        // a texture limit below 1024 replaces the requested size
        maxWidth = 1024 > mt ? mt : maxWidth;
        maxHeight = 1024 > mh ? mh : maxHeight;

        m += "\r\n";
        m += "image is: " + width + " x " + height;


        // Doubles until both divided sizes fit; for example, 3000 x 2000 against 1024 x 1024 goes
        // 1, 2, 4 and returns 4, giving 750 x 500.
        if (height > maxHeight || width > maxWidth) {
            while ((height / inSampleSize) > maxHeight || (width / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
