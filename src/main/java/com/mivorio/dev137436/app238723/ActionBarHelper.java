package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its set-up, the app's theme (an index into the theme_names and
 * theme_colors arrays, chosen by the "theme" setting) and the options items every screen shares:
 * home/up opens the parent screen named in the manifest, "about" shows the screen's dialog 0.
 */
public final class ActionBarHelper {

	/** The dialog id under which every screen creates its about dialog. */
	private static final int ABOUT_DIALOG = 0;

	/**
	 * Not instantiable; every member is static.
	 */
	private ActionBarHelper() {
	}

	/**
	 * The theme index the app is set to (0 when the setting is not there).
	 */
	public static int getThemeId(final Context context) {
		// The setting must be stored as an int, and its value must be a valid index into both
		// theme arrays.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
	}

	/**
	 * The app's name under the given theme.
	 */
	public static String getAppTitle(final Context context, final int themeId) {
		// themeId indexes the array directly, so an index past its end throws. theme_names and
		// theme_colors must therefore keep the same length.
		return context.getResources().getStringArray(R.array.theme_names)[themeId];
	}

	/**
	 * With homeAsUp set, the home icon is clickable and shows the up caret, so its click reaches
	 * handleOptionsItem as android.R.id.home.
	 */
	public static void setupActionBar(final ActionBar actionBar, final boolean showTabs, final boolean homeAsUp) {
		actionBar.setNavigationMode(showTabs ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setHomeButtonEnabled(homeAsUp);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Colours the screen's action bar with the theme's colour.
	 */
	public static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
		actionBar.setBackgroundDrawable(new ColorDrawable(colorOf(activity, themeId)));
	}

	/**
	 * Colours the action bar again when the screen comes back (onStart).
	 */
	public static void updateActionBar(final ActionBar actionBar, final int themeId) {
		// No activity is passed here, so the colour array is read through the action bar's themed
		// context.
		actionBar.setBackgroundDrawable(new ColorDrawable(colorOf(actionBar.getThemedContext(), themeId)));
	}

	/**
	 * Handles the options items the screens leave to it.
	 *
	 * @return true when the item was handled
	 */
	public static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			final String parent = findParent(activity);
			// No parent is declared, so the home item is left for the screen to handle.
			if (parent == null) {
				return false;
			}
			final Intent intent = new Intent().setClassName(activity, parent);
			// CLEAR_TOP brings back an existing parent and drops the screens above it, rather than
			// stacking a second parent; this screen is then finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (id == R.id.about) {
			activity.showDialog(ABOUT_DIALOG);
			return true;
		}
		return false;
	}

	/**
	 * The class name of the activity's parent screen, from its manifest entry
	 * (android:parentActivityName or the android.support.PARENT_ACTIVITY meta-data), or null.
	 */
	public static String findParent(final Activity activity) {
		final ActivityInfo info;
		try {
			info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// The manifest attribute wins; the meta-data is read only when it is absent.
		String parent = info.parentActivityName;
		if (parent == null && info.metaData != null) {
			parent = info.metaData.getString("android.support.PARENT_ACTIVITY");
		}
		// A name starting with a dot is relative to the app's package, so ".Player" becomes the
		// package name followed by ".Player".
		if (parent != null && parent.startsWith(".")) {
			parent = activity.getPackageName() + parent;
		}
		return parent;
	}

	private static int colorOf(final Context context, final int themeId) {
		return ColorParser.parseColor(context.getResources().getStringArray(R.array.theme_colors)[themeId]);
	}
}
