/*
 * Delivers an icon that IconLoaderTask found already cached. When run on the loader's handler, it
 * reads the cache again at the request's position and passes a non-null result to the request's
 * callback.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
    final IconLoaderTask owner;
    final IconRequest request;

    CachedDrawableDelivery(final IconLoaderTask owner, final IconRequest request) {
        super();
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            final Drawable drawable = owner.owner.iconCache.getIcon(request.position);
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
