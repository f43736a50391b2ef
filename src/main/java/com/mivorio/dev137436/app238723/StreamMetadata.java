package com.mivorio.dev137436.app238723;

/**
 * A stream server's status: the song playing, online (non-zero) or offline (0), the bitrate in
 * kbps and the current, peak, maximum and unique listener counts. {@link #empty()} is the shared
 * result for a server that could not be asked.
 */
final class StreamMetadata {
	/**
	 * All zeros with an empty title. Callers test for it by reference, so a new instance with
	 * equal values still counts as real metadata.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

	private final String songTitle;
	/**
	 * 0 is offline; any other value counts as online.
	 */
	private final int status;
	/**
	 * Reported in kbps and passed to metadata_bitrate unchanged.
	 */
	private final int bitrate;
	private final int currentListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;

	StreamMetadata(String songTitle, int status, int bitrate, int currentListeners,
			int peakListeners, int maxListeners, int uniqueListeners) {
		this.songTitle = songTitle;
		this.status = status;
		this.bitrate = bitrate;
		this.currentListeners = currentListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
	}

	/** The one instance that stands for "no status"; callers compare with it by reference. */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public int getStatus() {
		return status;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}
}
