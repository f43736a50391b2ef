package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio55572's cache check: off the UI thread, it brings the cache service's cached flags and
 * states of the playlist's items in line with storage and the player, and redraws the list when
 * anything changed. The screen cancels it in onStop.
 */
final class MetadataRefreshTask extends AsyncTask<Void, Void, Boolean> {
	/** Set before execute. */
	Radio55572 radio;

	/**
	 * Runs off the UI thread and reads the screen's fields directly; false means nothing to
	 * redraw.
	 */
	protected final Boolean doInBackground(Void... params) {
		boolean changed = false;
		// Nothing is checked until both the playlist and the cache service exist.
		if (radio.playlist == null || radio.audioCacheService == null)
			return false;
		boolean mounted = FileUtils.isExternalStorageAvailable();
		boolean writable = FileUtils.isExternalStorageWritable();
		AudioService service = radio.audioService;
		// The service's item counts as current only when it plays this same playlist.
		boolean inPlaylist = service != null && radio.playlist.matches(service.getPlaylist());
		// AudioItem.empty() keeps currentItem non-null for the isSameItem calls below.
		AudioItem currentItem = inPlaylist ? service.getCurrentItem() : AudioItem.empty();

		// size is read on every pass, and a cancel stops the loop before the next item.
		for (int i = 0; i < radio.playlist.size() && !isCancelled(); ++i) {
			AudioItem item = radio.playlist.getItem(i);
			String uri = item.getUri();
			boolean current = item.isSameItem(currentItem);
			if (radio.audioCacheService.containsItem(uri)) {
				CacheItem ci = radio.audioCacheService.getItem(uri);
				// A cached flag whose file is gone, or whose storage is unmounted, is dropped.
				if (ci.isCached() && !(mounted && radio.isFileCached(uri))) {
					radio.audioCacheService.setCached(uri, false);
					changed = true;
				}

				CacheState status = ci.getState();
				// Starting a download does not set changed, so no redraw comes from it.
				if (service != null && writable && status == CacheState.QUEUED) {
					if (item.isCacheable() && !item.getSource().isLiveStream())
						radio.audioCacheService.startDownload(uri, false, false);
				} else if (service != null && (status == CacheState.PLAYING || status == CacheState.STREAMING) && !current) {
					// A PLAYING or STREAMING mark on an item that is no longer current becomes
					// STOPPED.
					radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
					changed = true;
				}
			}

			// The current item takes the player's state; a stopped player leaves it as it is.
			if (inPlaylist && current) {
				if (service.isPlaying()) {
					radio.audioCacheService.setStatus(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				} else if (service.isPaused()) {
					radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
					changed = true;
				}
			}
		}

		return changed;
	}

	protected final void onPostExecute(Boolean changed) {
		// A cancelled task redraws nothing, even if something changed.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
