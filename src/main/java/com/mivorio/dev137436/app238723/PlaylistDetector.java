package com.mivorio.dev137436.app238723;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells a playlist file from other content by its MIME type or its file name, using the PATTERNS
 * of the playlist format classes (M3uPlaylist, PlsPlaylist, AsxPlaylist, XspfPlaylist).
 */
final class PlaylistDetector {

    private PlaylistDetector() {
    }

    /**
     * @return True if the content type or the URL path of the connection matches a pattern.
     */
    static boolean matches(URLConnection con, List patterns) {
        return matches(con.getContentType(), con.getURL().getPath(), patterns);
    }

    /**
     * @param contentType A MIME type, with or without parameters (may be null).
     * @param path        A URL path or file name (may be null).
     * @param patterns    Patterns of MIME types and file names.
     * @return True if the MIME type or the path matches one of the patterns as a whole.
     */
    static boolean matches(String contentType, String path, List patterns) {
        // Parameters after ';' are dropped and the type is lowercased. So "Audio/X-SCPLS;
        // charset=utf-8" is compared as "audio/x-scpls". A null type or path is compared as "".
        String type = contentType != null ? contentType.split(";")[0].trim().toLowerCase(Locale.US) : "";
        String name = path != null ? path.toLowerCase(Locale.US) : "";
        for (Object p : patterns) {
            // The list must hold only Patterns.
            Pattern pattern = (Pattern) p;
            // matches() needs the whole string to match, so a file name pattern must cover the
            // full path, as ".*\.pls" does.
            if (pattern.matcher(type).matches() || pattern.matcher(name).matches())
                return true;
        }
        return false;
    }
}
