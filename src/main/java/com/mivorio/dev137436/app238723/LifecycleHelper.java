package com.mivorio.dev137436.app238723;

import android.app.Activity;

/**
 * Activity lifecycle forwarding, screen launches and the count of the user's actions.
 */
public final class LifecycleHelper {
    /** Actions (screen launches) the user has made so far. */
    static int actionCount;

    private LifecycleHelper() {
    }

    /**
     * Counts one user action.
     */
    public static void countAction() {
        actionCount++;
    }

    /**
     * Runs a screen launch from the given activity.
     */
    public static void launch(final Activity activity, final LaunchRequest request) {
        request.run();
    }
}
