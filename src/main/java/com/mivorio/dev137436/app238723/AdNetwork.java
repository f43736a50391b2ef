package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network the app knows: how a network shows its ad (as a whole screen, in a
 * view or in a slot of a screen), which view it shows in, and how often it retries. A network the
 * fallback search has chosen is marked as a fallback and reports its failures to that search.
 */
public abstract class AdNetwork {
    /** The fallback search that chose this network; told when its ad cannot be shown. */
    AdFallbackListener fallbackListener;
    /** True once the fallback search has chosen this network. */
    boolean isFallback;

    /**
     * These abstract calls are what every network must answer; a false from a show or load call
     * means no ad was shown.
     */
    protected abstract boolean isReady();

    public abstract boolean showAd(Activity activity);

    protected abstract boolean showAdInView(Activity activity, View v);

    public abstract boolean loadAdInto(Activity activity, ViewGroup vg, AdSlot slot);

    protected abstract int getViewId();

    protected abstract int getRetryCount();

    /**
     * The lifecycle hooks do nothing by default, so a network overrides only those it needs.
     */
    void onActivityStart(final Activity a) {
    }

    void onActivityResume(final Activity a) {
    }

    void onActivityPause(final Activity a) {
    }
}
