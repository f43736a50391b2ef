/*
 * Shared state for loading icons from the activity_000_icons typed array: a queue of IconRequest
 * objects, a cache, a handler for delivering results, and a thread that runs IconLoaderTask. The
 * context and the array are held weakly, and reloadIcons obtains a fresh array.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so deliveries run on that
     * thread.
     */
    final Handler handler;
    final IconLoaderTask loaderTask;
    final IconCache iconCache;
    final ArrayList pendingRequests;
    WeakReference contextRef;
    WeakReference iconsRef;
    private int iconsResId;
    Thread loaderThread;

    IconLoader(final IconCache cache, final Context c) {
        super();
        handler = new Handler();
        loaderTask = new IconLoaderTask(this, (byte) 0);
        contextRef = null;
        iconsRef = null;
        iconsResId = 0;
        // The thread is created here but not started.
        loaderThread = new Thread(loaderTask);
        iconCache = cache;
        pendingRequests = new ArrayList();
        iconsResId = R.array.activity_000_icons;
        contextRef = new WeakReference(c);
        final Resources resources = c.getResources();
        if (resources != null) {
            iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIcons() {
        if (iconsRef != null) {
            final TypedArray typedArray = (TypedArray)iconsRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public final void reloadIcons(final Resources resources) {
        recycleIcons();
        if (resources != null) {
            iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
        }
    }
}
