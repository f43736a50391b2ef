package com.mivorio.dev137436.app238723;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ASX playlist format: &lt;entry&gt; elements holding a &lt;ref href="..."/&gt;, a title and
 * an author. Its tag names are read in any case, as ASX files are often not strict XML.
 */
final class AsxPlaylist {
    /** MIME types and file names of ASX playlists. */
    static final List<Pattern> PATTERNS = Arrays.asList(
            Pattern.compile("video/x-ms-(asf|asx|wax|wvx)"),
            Pattern.compile("audio/x-ms-(wax|asx)"),
            Pattern.compile(".*\\.(asx|wax|wvx)"));

    /**
     * (?is) matches any case and lets . cross line breaks. The lazy .*? stops at the first closing
     * tag, so two entries never merge into one match.
     */
    private static final Pattern ENTRY = Pattern.compile("(?is)<entry\\b.*?</entry>");
    /**
     * Captures the href value between single or double quotes, allowing spaces around the equals
     * sign.
     */
    private static final Pattern REF = Pattern.compile("(?is)<ref\\b[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"']");

    private AsxPlaylist() {
    }

    /**
     * @param text The playlist file.
     * @param base The URL it came from, against which relative URIs are resolved.
     * @return The first reference of each entry, as live streams.
     */
    static List<AudioItem> parse(String text, URL base) throws MalformedURLException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        Matcher entries = ENTRY.matcher(text);
        while (entries.find()) {
            String entry = entries.group();
            Matcher ref = REF.matcher(entry);
            // Only an entry's first ref is used; an entry without one is skipped.
            if (ref.find()) {
                String uri = XspfPlaylist.unescape(ref.group(1).trim());
                items.add(new AudioItem(new URL(base, uri).toString(), XspfPlaylist.element(entry, "title"),
                        null, XspfPlaylist.element(entry, "author"), null, null, TrackType.STREAM));
            }
        }
        return items;
    }
}
