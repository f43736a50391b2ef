/*
 * Stores icon drawables by int position, as IconLoaderTask uses them.
 */
package com.mivorio.dev137436.app238723;

import android.graphics.drawable.Drawable;

public interface IconCache {

    Drawable getIcon(final int i);

    void putIcon(final int i, final Drawable drawable);

    boolean hasIcon(final int i);
}
