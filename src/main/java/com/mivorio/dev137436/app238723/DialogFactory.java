package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Makes the about dialog the screens show as their dialog 0: the app's name and version.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog create(final Activity activity) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves the version blank instead of failing the dialog.
			version = "";
		}
		// A null button listener still closes the dialog when OK is pressed.
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(activity.getString(R.string.about_version, version))
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
