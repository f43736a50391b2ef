/*
 * Lists three app stores with integer codes; detect returns the first one, in declaration order,
 * whose code is 0, and otherwise falls back to GOOGLE_PLAY.
 */
package com.mivorio.dev137436.app238723;

public enum AppStore {
	GOOGLE_PLAY(0),
	AMAZON_APP_STORE(1),
	SAMSUNG_APP_STORE(2);
	
	private final int code;
	
	private AppStore(int code) {
		this.code = code;
	}

	public static AppStore detect() {
		if (AppStore.GOOGLE_PLAY.code == 0) {
			return AppStore.GOOGLE_PLAY;
		}

		if (AppStore.AMAZON_APP_STORE.code == 0) {
			return AppStore.AMAZON_APP_STORE;
		}

		if (AppStore.SAMSUNG_APP_STORE.code == 0) {
			return AppStore.SAMSUNG_APP_STORE;
		}

		return AppStore.GOOGLE_PLAY;
	}
}
