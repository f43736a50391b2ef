/*
 * Runnable that starts a stored Animation on a view when it runs.
 */
package com.mivorio.dev137436.app238723;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    /**
     * The weak reference lets the view be collected while this runnable is still waiting. In that
     * case run finds null and does nothing.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(final View v, final Animation ani) {
        super();
        viewRef = new WeakReference(v);
        animation = ani;
    }

    @Override
    public final void run() {
        final View view = (View) viewRef.get();
        final Animation ani = animation;
        // A view that was removed from the layout in the meantime is left alone.
        if (view != null && ani != null && view.getVisibility() != View.GONE) {
            view.startAnimation(ani);
        }
    }
}
