package com.mivorio.dev137436.app238723;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The M3U playlist format: one URI a line, each optionally after an "#EXTINF:seconds,title" line.
 */
final class M3uPlaylist {
    /** MIME types and file names of M3U playlists. */
    static final List<Pattern> PATTERNS = Arrays.asList(
            Pattern.compile("audio/(x-)?mpegurl"),
            Pattern.compile("application/(x-|vnd\\.apple\\.)mpegurl"),
            Pattern.compile(".*\\.m3u8?"));

    private M3uPlaylist() {
    }

    /**
     * @param text The playlist file.
     * @param base The URL it came from, against which relative URIs are resolved.
     * @return Its tracks: live streams, or files where EXTINF gives a length.
     */
    static List<AudioItem> parse(String text, URL base) throws MalformedURLException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        String title = null;
        int seconds = -1;
        // Any of the three line endings splits; empty lines fall through both tests below.
        for (String line : text.split("\r\n|\r|\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                // 8 is the length of "#EXTINF:".
                String info = line.substring(8);
                int comma = info.indexOf(',');
                // Without a comma the whole text is the length and the title is null; e.g.
                // "-1,News" gives -1 and "News".
                seconds = parseSeconds(comma >= 0 ? info.substring(0, comma) : info);
                title = comma >= 0 ? info.substring(comma + 1).trim() : null;
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // A length above 0 makes a FILE; 0, -1 or no EXTINF makes a STREAM. A URI that new
                // URL cannot parse ends the whole parse.
                items.add(new AudioItem(new URL(base, line).toString(), title, null, null, null, null,
                        seconds > 0 ? TrackType.FILE : TrackType.STREAM));
                title = null;
                seconds = -1;
            }
        }
        return items;
    }

    // A length in seconds, or -1 where there is none.
    static int parseSeconds(String s) {
        try {
            // The cast cuts toward zero, e.g. "215.7" gives 215 and "0.5" gives 0, which makes a
            // stream.
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
