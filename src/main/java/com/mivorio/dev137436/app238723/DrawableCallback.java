/*
 * Receives a loaded icon; IconLoaderTask's posted deliveries call it.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

    void onDrawableLoaded(final Drawable d);
}
