package com.mivorio.dev137436.app238723;

/**
 * Receives the status a stream's server reports for it.
 */
public interface MetadataListener2 {
	/**
	 * Called on the UI thread; {@link StreamMetadata#empty()} when the server could not be asked.
	 */
	void onMetadata(StreamMetadata metadata);
}
