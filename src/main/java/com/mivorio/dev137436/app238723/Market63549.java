/*
 * Opens the store page for a link name read from a string resource, choosing the store through
 * StoreLauncher. On Amazon it converts the name to an app id and shows a toast if none results.
 * With another app store it looks up a URL and does nothing when none is found. Otherwise it opens
 * a market URI together with a Play web URL.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market63549 {
	public void runIntent(Context context) {
		Context app = context.getApplicationContext();
		Resources res = app.getResources();
		String linkName = res.getString(R.string.Market63549_sublink);
		if (StoreLauncher.isAmazon()) {
			String amazonId = StoreLauncher.amazonAppId(linkName);
			if (amazonId.length() > 0)
				StoreLauncher.openStoreLink(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
			else
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			return;
		}
		else if (StoreLauncher.hasAppStore()) {
			String storeLink = StoreLauncher.findStoreUrl(context, linkName);
			if (storeLink != null && !storeLink.equals("")) {
				StoreLauncher.openStoreLink(context, storeLink, storeLink);
			}
			return;
		}
		StoreLauncher.openStoreLink(
				context,
				"market://" + linkName,
				!linkName.startsWith("details?") && !linkName.startsWith("developer?") ? "http://play.google.com/store/"
						+ linkName : "http://play.google.com/store/apps/" + linkName);
	}
}
