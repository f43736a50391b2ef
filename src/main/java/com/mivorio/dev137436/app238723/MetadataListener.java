/*
 * Callback for MetadataFetchTask results: it receives the stream title and station name, or two
 * empty strings.
 */
package com.mivorio.dev137436.app238723;

public interface MetadataListener {
    void onMetadata(String songName, String stationName);
}
