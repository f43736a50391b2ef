package com.mivorio.dev137436.app238723;

/**
 * Stream title and station name read from a stream.
 */
final class StreamInfo {

    /**
     * Both fields start empty, so listeners get "" and not null when a stream sends nothing.
     */
    String streamTitle = "";
    String stationName = "";

}
