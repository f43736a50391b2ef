package com.mivorio.dev137436.app238723;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PLS playlist format: a "[playlist]" section of FileN, TitleN and LengthN keys.
 */
final class PlsPlaylist {
    /** MIME types and file names of PLS playlists. */
    static final List<Pattern> PATTERNS = Arrays.asList(
            Pattern.compile("audio/(x-)?scpls"),
            Pattern.compile(".*\\.pls"));

    /**
     * Matches a key in any letter case, its entry number and the rest of the line, as in
     * "File2=a.mp3" giving File, 2 and a.mp3.
     */
    private static final Pattern KEY = Pattern.compile("(?i)(file|title|length)(\\d+)\\s*=(.*)");

    private PlsPlaylist() {
    }

    /**
     * @param text The playlist file.
     * @param base The URL it came from, against which relative URIs are resolved.
     * @return Its tracks in entry number order: live streams, or files where LengthN is positive.
     */
    static List<AudioItem> parse(String text, URL base) throws MalformedURLException {
        // Entry number -> file, title, length.
        Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
        for (String line : text.split("\r\n|\r|\n")) {
            Matcher m = KEY.matcher(line.trim());
            if (m.matches()) {
                // The TreeMap orders entries by number, so File10 comes after File2. Keys for one
                // number may appear in any order in the file.
                Integer n = Integer.valueOf(m.group(2));
                String[] entry = entries.get(n);
                if (entry == null)
                    entries.put(n, entry = new String[3]);
                String key = m.group(1).toLowerCase();
                // A repeated key for the same number overwrites the earlier value.
                entry[key.equals("file") ? 0 : key.equals("title") ? 1 : 2] = m.group(3).trim();
            }
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String[] entry : entries.values()) {
            // Entries with a title or length but no file are skipped.
            if (entry[0] != null && entry[0].length() > 0) {
                // A length that parseSeconds reads as positive makes a FILE. A missing or other
                // length makes a STREAM.
                boolean file = entry[2] != null && M3uPlaylist.parseSeconds(entry[2]) > 0;
                // Relative file values resolve against base. One malformed URL fails the whole
                // parse.
                items.add(new AudioItem(new URL(base, entry[0]).toString(), entry[1], null, null, null, null,
                        file ? TrackType.FILE : TrackType.STREAM));
            }
        }
        return items;
    }
}
