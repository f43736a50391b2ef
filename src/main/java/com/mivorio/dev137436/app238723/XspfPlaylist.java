package com.mivorio.dev137436.app238723;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XSPF playlist format: &lt;track&gt; elements with location, title, creator, album and
 * duration (milliseconds).
 */
final class XspfPlaylist {
    /** MIME types and file names of XSPF playlists. */
    static final List<Pattern> PATTERNS = Arrays.asList(
            Pattern.compile("application/xspf\\+xml"),
            Pattern.compile(".*\\.xspf"));

    /**
     * The lazy .*? ends each match at the first closing tag, so adjacent tracks stay apart; (?is)
     * ignores case and lets . cross lines.
     */
    private static final Pattern TRACK = Pattern.compile("(?is)<track\\b.*?</track>");

    private XspfPlaylist() {
    }

    /**
     * @param text The playlist file.
     * @param base The URL it came from, against which relative URIs are resolved.
     * @return Its tracks: files where a duration is given, else live streams.
     */
    static List<AudioItem> parse(String text, URL base) throws MalformedURLException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        Matcher tracks = TRACK.matcher(text);
        while (tracks.find()) {
            String track = tracks.group();
            String location = element(track, "location");
            // Tracks with no location, or an empty one, are skipped.
            if (location != null && location.length() > 0) {
                String duration = element(track, "duration");
                // A duration above zero makes a file; a missing or non-positive one makes a live
                // stream.
                boolean file = duration != null && M3uPlaylist.parseSeconds(duration) > 0;
                items.add(new AudioItem(new URL(base, location).toString(), element(track, "title"), null,
                        element(track, "creator"), element(track, "album"), null,
                        file ? TrackType.FILE : TrackType.STREAM));
            }
        }
        return items;
    }

    /**
     * @return The unescaped, trimmed text of the first element of that name (any case) in the
     *         XML, or null if there is none.
     */
    static String element(String xml, String name) {
        // name goes into the regex unquoted, so it must be a plain element name.
        Matcher m = Pattern.compile("(?is)<" + name + "\\b[^>]*>(.*?)</" + name + "\\s*>").matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    static String unescape(String s) {
        // CDATA content is returned as it stands, with no entity unescaping; 9 is the length of
        // "<![CDATA[".
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>"))
            return s.substring(9, s.length() - 3);
        // &amp; is replaced last so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
