package com.mivorio.dev137436.app238723;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store links (rate the app, more apps) in the store this build is for.
 */
public final class StoreLauncher {

    private StoreLauncher() {
    }

    /** Whether this build is for the Amazon app store. */
    public static boolean isAmazon() {
        return AppStore.detect() == AppStore.AMAZON_APP_STORE;
    }

    /** Whether this build is for another app store that has its own links (Samsung). */
    public static boolean hasAppStore() {
        return AppStore.detect() == AppStore.SAMSUNG_APP_STORE;
    }

    /**
     * The Amazon id for a store link name: "details?id=PKG" gives "android?p=PKG"; other links
     * (a developer's page) have no Amazon id and give "".
     */
    public static String amazonAppId(final String linkName) {
        final String pkg = packageOf(linkName);
        return pkg.length() > 0 ? "android?p=" + pkg : "";
    }

    /** The Samsung store link for a store link name, or "" when it names no app. */
    public static String findStoreUrl(final Context context, final String linkName) {
        final String pkg = packageOf(linkName);
        return pkg.length() > 0 ? "samsungapps://ProductDetail/" + pkg : "";
    }

    /**
     * Views storeUrl; when no app handles it, views webUrl; when that fails too, shows
     * unable_to_open_market_link.
     */
    public static void openStoreLink(final Context context, final String storeUrl, final String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            // Only a missing handler falls back to the web link; any other exception from
            // startActivity is passed on.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static String packageOf(final String linkName) {
        // Only the exact "details?id=" prefix yields a package, and "details?id=" alone gives "".
        // linkName must not be null.
        return linkName.startsWith("details?id=") ? linkName.substring("details?id=".length()) : "";
    }
}
