package com.mivorio.dev137436.app238723;

import android.app.Activity;

/**
 * Activity lifecycle forwarding and screen launches.
 */
public final class LifecycleHelper {
    /**
     * Holds only static forwarders, so no instance is made.
     */
    private LifecycleHelper() {
    }

    /**
     * The screen was created. No ad network takes this event.
     */
    public static void onCreate(final Activity activity) {
    }

    /**
     * The screen is starting: every ad network is told.
     */
    public static void onStart(final Activity activity) {
        // Only start, resume and pause reach AdNetworkManager; the other lifecycle hooks here are
        // left empty.
        AdNetworkManager.notifyStart(activity);
    }

    /**
     * The screen is back in front: every ad network is told.
     */
    public static void onResume(final Activity activity) {
        AdNetworkManager.notifyResume(activity);
    }

    /**
     * The screen is leaving the front: every ad network is told.
     */
    public static void onPause(final Activity activity) {
        AdNetworkManager.notifyPause(activity);
    }

    /**
     * The screen is no longer visible. No ad network takes this event.
     */
    public static void onStop(final Activity activity) {
    }

    /**
     * The screen is restarting after a stop. No ad network takes this event.
     */
    public static void onRestart() {
    }

    /**
     * The screen is being destroyed. No ad network takes this event.
     */
    public static void onDestroy(final Activity activity) {
    }

    /**
     * The user pressed back on the screen. No ad network takes this event.
     */
    public static void onBackPressed(final Activity activity) {
    }

    /**
     * A user action (a screen launch); nothing keeps a count of it.
     */
    public static void countAction() {
    }

    /**
     * Runs a screen launch from the given activity.
     */
    public static void launch(final Activity activity, final LaunchRequest request) {
        // The activity goes unused: the request runs at once on the calling thread, and a null
        // request throws NullPointerException.
        request.run();
    }
}
