package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad placement that never shows anything: every call returns false and the size is 0 by 0.
 */
public final class NoopBannerPlacement extends AdNetwork {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean attachView(Activity activity, View placeholderView) {
        return false;
    }

    @Override
    public final boolean showInSlot(Activity activity, ViewGroup slotPlaceholder, AdSlot slot) {
        return false;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

}
