/*
 * Hands a freshly loaded drawable to the request's callback. IconLoaderTask posts it to the
 * loader's handler after caching the drawable, and a null callback is skipped.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final IconLoaderTask owner;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(final IconLoaderTask owner, final IconRequest request, final Drawable drawable) {
        super();
        this.owner = owner;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
