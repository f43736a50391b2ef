package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The settings the screens read: the player type, kept by name under "player_type" in the app's
 * default preferences (STREAM when unset or unknown).
 */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	public static PlayerType getPlayerType(final Context context) {
		final String name = PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", null);
		// Compared with the enum name exactly, case included. A null or unknown name falls through
		// to STREAM.
		for (PlayerType type : PlayerType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return PlayerType.STREAM;
	}
}
