/*
 * Callback that puts a loaded drawable into an ImageView, held by a soft reference. It does so
 * only while the view's tag is still the Integer targetId.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableTarget implements DrawableCallback {
    private final SoftReference imageRef;
    private final int targetId;

    public DrawableTarget(final ImageView iv, final int targetId) {
        super();
        imageRef = new SoftReference(iv);
        this.targetId = targetId;
    }

    @Override
    public final void onDrawableLoaded(final Drawable drawable) {
        final ImageView imageView = (ImageView) imageRef.get();
        if (imageView != null) {
            final Object tag = imageView.getTag();
            if (tag != null && tag instanceof Integer) {
                // Clearing the tag means the view takes only one delivery for that id. If a view
                // is re-tagged from 5 to 9 while loading, the delivery for 5 is dropped.
                if (((Integer) tag).intValue() == this.targetId) {
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
