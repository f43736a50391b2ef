/*
 * AdNetwork that never shows anything: isReady and every show and load call return false,
 * getViewId and getRetryCount both return 0, and the activity and views passed in are left
 * untouched.
 */
package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopFullscreenPlacement extends AdNetwork {

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAdInView(Activity activity, View placeholderView) {
        return false;
    }

    @Override
    public final boolean loadAdInto(Activity activity, ViewGroup slotPlaceholder, AdSlot slot) {
        return false;
    }

    @Override
    protected final int getViewId() {
        return 0;
    }

    @Override
    protected final int getRetryCount() {
        return 0;
    }

}
