/*
 * Worker that drains the loader's pending IconRequest queue. A request is answered from the cache
 * when possible; otherwise its drawable is read from the typed array, cached, and posted back.
 * Callbacks are reached only through runnables posted to the loader's handler, not on the thread
 * running this task.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader owner;

    private IconLoaderTask(final IconLoader owner) {
        super();
        this.owner = owner;
    }

    // Package-level entry to the private constructor.
    IconLoaderTask(final IconLoader owner, final byte b) {
        this(owner);
    }

    @Override
    public final void run() {
        // Locking on the task keeps two runs of it from draining the queue at the same time.
        synchronized (this) {
            while (owner.pendingRequests.size() > 0) {
                final IconRequest iconRequest = (IconRequest) owner.pendingRequests.remove(0);
                if (iconRequest != null) {
                    // Both checks must pass for a cache hit, so an entry whose getIcon returns
                    // null is read from the array again.
                    if (owner.iconCache.hasIcon(iconRequest.position) && owner.iconCache.getIcon(iconRequest.position) != null) {
                        owner.handler.post(new CachedDrawableDelivery(this, iconRequest));
                    } else {
                        Context context = null;
                        if (owner.contextRef != null) {
                            context = (Context)owner.contextRef.get();
                        }
                        TypedArray iconsArray = null;
                        if (owner.iconsRef != null) {
                            iconsArray = (TypedArray)owner.iconsRef.get();
                        }
                        // The array is held weakly and may have been collected. With a live
                        // context, it is obtained again through reloadIcons.
                        if (iconsArray == null && context != null) {
                            final Resources resources = context.getResources();
                            owner.reloadIcons(resources);
                            if (owner.iconsRef != null) {
                                iconsArray = (TypedArray)owner.iconsRef.get();
                            }
                        }
                        if (context != null) {
                            if (iconsArray != null) {
                                // Only positions from 0 to the array length minus one, and below
                                // 16777215, are read. With 12 icons, a position of 12 or -1 is
                                // dropped with no callback.
                                if (iconRequest != null && iconRequest.position >= 0 && iconRequest.position < 16777215 && iconRequest.position < iconsArray.length()) {
                                    try {
                                        final Drawable drawable = iconsArray.getDrawable(iconRequest.position);
                                        if (drawable != null) {
                                            // The icon is cached before delivery, so a later
                                            // request for the same position takes the cache path.
                                            owner.iconCache.putIcon(iconRequest.position, drawable);
                                            owner.handler.post(new DrawableDelivery(this, iconRequest, drawable));
                                        }
                                    } catch (Resources.NotFoundException ex) {
                                        // Ignore.
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
