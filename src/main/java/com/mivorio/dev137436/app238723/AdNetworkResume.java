package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network that would talk to an ad service (ads are not rebuilt, see README):
 * it never has an ad, like the NullAdNetwork classes; every call reports false, view id 0 and no
 * retries.
 */
public final class AdNetworkResume extends AdNetwork {

    @Override
    protected final boolean isReady() {
        // Never ready, so every show and load call below reports false, whatever activity, view or
        // slot it is given.
        return false;
    }

    @Override
    public final boolean showAd(final Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAdInView(final Activity activity, final View v) {
        return false;
    }

    @Override
    public final boolean loadAdInto(final Activity activity, final ViewGroup vg, final AdSlot slot) {
        return false;
    }

    @Override
    protected final int getViewId() {
        // No view id and no retries, as no ad is ever shown.
        return 0;
    }

    @Override
    protected final int getRetryCount() {
        return 0;
    }
}
