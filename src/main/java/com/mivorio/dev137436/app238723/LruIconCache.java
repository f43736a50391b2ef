/*
 * IconCache backed by a Picasso LruCache of bitmaps, keyed by the decimal string of the icon id,
 * so id 7 is stored under "7". Drawables become bitmaps on the way in and new BitmapDrawables on
 * the way out.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {

    private final LruCache lruCache;
    private WeakReference contextRef;

    public LruIconCache(final Context ctx) {
        super();
        contextRef = null;
        lruCache = new LruCache(ctx);
        contextRef = new WeakReference(ctx);
    }

    @Override
    public final Drawable getIcon(final int iconId) {
        final Bitmap bitmap = lruCache.get(Integer.toString(iconId));
        Drawable drawable = null;
        if (bitmap != null) {
            Resources resources = null;
            if (contextRef != null) {
                final Context context = (Context) contextRef.get();
                if (context != null) {
                    resources = context.getResources();
                }
            }
            if (resources != null) {
                drawable = new BitmapDrawable(resources, bitmap);
            }
        }
        return drawable;
    }

    @Override
    public final void putIcon(final int iconId, final Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            // A drawable that is not a BitmapDrawable is drawn into an ARGB_8888 bitmap at its
            // intrinsic size, with 1 used for any size of 0 or below. A drawable with width -1 and
            // height 48 becomes a 1 by 48 bitmap.
            final int width = (drawable.getIntrinsicWidth() > 0) ? drawable.getIntrinsicWidth() : 1;
            final int height = (drawable.getIntrinsicHeight() > 0) ? drawable.getIntrinsicHeight() : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(iconId), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(final int iconId) {
        // Checks only for a stored bitmap, so it can be true while getIcon returns null.
        return lruCache.get(Integer.toString(iconId)) != null;
    }
}
