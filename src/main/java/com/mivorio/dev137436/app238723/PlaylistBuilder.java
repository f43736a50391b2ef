package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist. A screen builds its station list from its resource arrays
 * ({@code new PlaylistBuilder(context).setPath(..).setTracks(context, files, titles,
 * descriptions, types)...build()}); a playlist manager expands one ({@code new PlaylistBuilder(id,
 * name)...addTracks(files, titles, descriptions, types).build()}): entries of type "playlist" are
 * fetched over HTTP in build() and replaced by their tracks, read by M3uPlaylist, PlsPlaylist,
 * AsxPlaylist or XspfPlaylist. A build can be cancelled from another thread.
 */
public class PlaylistBuilder {

    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Takes the charset name after "charset=", with an optional opening quote. For example,
     * text/plain; charset="ISO-8859-1" gives ISO-8859-1.
     */
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([-\\w]+)");

    private enum State { PENDING, RUNNING, DONE }

    private final Playlist playlist = new Playlist();
    // The entries added: file, title, description and type strings.
    private final List<String[]> entries = new ArrayList<String[]>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    /**
     * -1 is passed to the playlist as it is when setCurrentTrack is never called.
     */
    private int currentIndex = -1;
    /**
     * These three are volatile because cancel() and the state queries run on threads other than
     * build().
     */
    private volatile State state = State.PENDING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * Starts a screen's playlist.
     */
    public PlaylistBuilder(Context context) {
    }

    /**
     * Starts a playlist with the given id and name (see setPath).
     */
    public PlaylistBuilder(String id, String name) {
        playlist.id = id;
        playlist.folder = name;
    }

    //------------------------------------------------------------------------------------------
    // Settings
    //------------------------------------------------------------------------------------------

    /**
     * Sets the playlist's name, which is also the assets folder of its ASSET tracks.
     */
    public PlaylistBuilder setPath(String path) {
        playlist.folder = path;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        playlist.owner = owner;
        return this;
    }

    /**
     * AUTOMATIC, the only load mode, is how build() always takes the tracks: nothing to keep.
     */
    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        // The mode is ignored.
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        playlist.setRepeatMode(mode);
        return this;
    }

    public PlaylistBuilder setCurrentTrack(int index) {
        currentIndex = index;
        return this;
    }

    public PlaylistBuilder withState(PlaybackState state) {
        playlist.setPlaybackState(state);
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        return header("title", title);
    }

    public PlaylistBuilder setDescription(String description) {
        return header("description", description);
    }

    public PlaylistBuilder setImage(String image) {
        return header("image", image);
    }

    public PlaylistBuilder setCategory(String category) {
        return header("category", category);
    }

    public PlaylistBuilder setOptions(String options) {
        return header("options", options);
    }

    public PlaylistBuilder setLink(String link) {
        return header("link", link);
    }

    public PlaylistBuilder setSettings(String settings) {
        return header("settings", settings);
    }

    public PlaylistBuilder withExtras(String extras) {
        return header("extras", extras);
    }

    public PlaylistBuilder withType(String type) {
        return header("type", type);
    }

    public PlaylistBuilder setServerAddress(String address) {
        return header("serverAddress", address);
    }

    public PlaylistBuilder setMediaPort(String port) {
        return header("mediaPort", port);
    }

    public PlaylistBuilder setVolumePort(String port) {
        return header("volumePort", port);
    }

    public PlaylistBuilder setNowPlayingPort(String port) {
        return header("nowPlayingPort", port);
    }

    public PlaylistBuilder setCreatedAt(String createdAt) {
        return header("createdAt", createdAt);
    }

    public PlaylistBuilder setLastBuildDate(String date) {
        return header("lastBuildDate", date);
    }

    public PlaylistBuilder setPosition(String position) {
        return header("position", position);
    }

    /**
     * A null value removes the key, so clearing a setting drops it from the header.
     */
    private PlaylistBuilder header(String key, String value) {
        if (value != null)
            playlist.header.put(key, value);
        else
            playlist.header.remove(key);
        return this;
    }

    //------------------------------------------------------------------------------------------
    // Tracks
    //------------------------------------------------------------------------------------------

    /**
     * Starts the playlist with the given tracks (those of another playlist).
     */
    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        // This replaces any tracks set earlier. Entries from addTracks are appended after these in
        // build().
        playlist.items.clear();
        if (tracks != null)
            playlist.items.addAll(tracks);
        return this;
    }

    /**
     * Adds the tracks of a screen's resource arrays (see addTracks).
     */
    public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources r = context.getResources();
        return addTracks(r.getStringArray(filesRes), r.getStringArray(titlesRes),
                r.getStringArray(descriptionsRes), r.getStringArray(typesRes));
    }

    /**
     * Adds one entry a row of the arrays: its file (a URI, or an assets path), title, description
     * and type string ("file", "stream", "asset" or "playlist"). A "playlist" entry is fetched and
     * replaced by its tracks when build() runs. Missing titles, descriptions or types are null.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The files array sets the number of entries and must not be null. Shorter title,
        // description or type arrays give null for their missing rows.
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(types, i) });
        }
        return this;
    }

    private static String at(String[] a, int i) {
        return a != null && i < a.length ? a[i] : null;
    }

    //------------------------------------------------------------------------------------------
    // Building
    //------------------------------------------------------------------------------------------

    /**
     * Builds the playlist, fetching and expanding its "playlist" entries.
     *
     * @return The playlist, or null if it was cancelled or a playlist entry could not be fetched
     *         or held no tracks.
     */
    public Playlist build() {
        // From here on isPending() is false. State becomes DONE whatever way build() ends.
        state = State.RUNNING;
        try {
            for (String[] entry : entries) {
                // Cancellation is checked before each entry. Tracks already added stay in this
                // builder's playlist, but null is returned.
                if (cancelled)
                    return null;
                String type = entry[3] != null ? entry[3].trim() : "";
                if (Playlist.TYPE_PLAYLIST.equalsIgnoreCase(type)) {
                    List<AudioItem> tracks = expand(entry);
                    // One playlist entry that expands to no tracks fails the whole build.
                    if (tracks.isEmpty())
                        return null;
                    playlist.items.addAll(tracks);
                } else {
                    playlist.items.add(new AudioItem(entry[0], entry[1], entry[2], null, null, null,
                            TrackType.fromString(type)));
                }
            }
            // A cancel made during the last entry is caught here.
            if (cancelled)
                return null;
            // A random id is given only when the builder was not started with one.
            if (playlist.id == null)
                playlist.id = UUID.randomUUID().toString();
            // Applied after all entries are expanded, so the index counts the tracks that
            // expansion put in.
            playlist.setCurrentIndex(currentIndex);
            playlist.setPlaylistMode(playlistMode);
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // DONE is set on every path, including cancelled and failed builds.
            state = State.DONE;
        }
    }

    // Fetches a playlist file and reads its tracks; a track with no title takes the entry's.
    private List<AudioItem> expand(String[] entry) throws IOException {
        // entry[0] must be an absolute URL. Otherwise MalformedURLException, an IOException, makes
        // build() return null.
        URL url = new URL(entry[0]);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Published before connecting so cancel() can disconnect this fetch while it waits or
        // reads.
        connection = con;
        try {
            con.setConnectTimeout(TIMEOUT_MILLIS);
            con.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode() makes the request. Any status outside 200–299 is a failure.
            if (con.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
            String contentType = con.getContentType();
            String text = read(con.getInputStream(), contentType);
            // This is the URL actually answered, after any redirect followed. Relative track URIs
            // resolve against it.
            URL base = con.getURL();
            String path = base.getPath();
            // The format is taken from the content type or path first, then sniffed from the text,
            // in the order PLS, ASX, XSPF. Anything else is read as M3U.
            String start = text.trim().toLowerCase(Locale.US);
            List<AudioItem> parsed;
            if (PlaylistDetector.matches(contentType, path, PlsPlaylist.PATTERNS) || start.startsWith("[playlist]"))
                parsed = PlsPlaylist.parse(text, base);
            else if (PlaylistDetector.matches(contentType, path, AsxPlaylist.PATTERNS) || start.contains("<asx"))
                parsed = AsxPlaylist.parse(text, base);
            else if (PlaylistDetector.matches(contentType, path, XspfPlaylist.PATTERNS) || start.contains("<playlist"))
                parsed = XspfPlaylist.parse(text, base);
            else
                parsed = M3uPlaylist.parse(text, base);
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (AudioItem item : parsed) {
                // Each track gets the entry's description. It gets the entry's title only when it
                // has none of its own.
                String title = item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : entry[1];
                tracks.add(new AudioItem(item.getUri(), title, entry[2], item.getArtist(), item.getAlbum(),
                        item.getYear(), item.getSource()));
            }
            return tracks;
        } finally {
            // Cleared before disconnecting, so a later cancel() does not touch a finished
            // connection.
            connection = null;
            con.disconnect();
        }
    }

    /**
     * Reads the whole body. It is decoded with the charset named in the content type, or UTF-8
     * when none is named or the named one is unsupported.
     */
    private static String read(InputStream in, String contentType) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            Matcher m = CHARSET.matcher(contentType != null ? contentType : "");
            Charset charset = Charset.forName("UTF-8");
            if (m.find() && Charset.isSupported(m.group(1)))
                charset = Charset.forName(m.group(1));
            return new String(out.toByteArray(), charset);
        } finally {
            // Closes the stream on every path, including a failed read.
            in.close();
        }
    }

    //------------------------------------------------------------------------------------------
    // Cancelling
    //------------------------------------------------------------------------------------------

    /**
     * Cancels the build: build() stops at its next step (a fetch under way is cut off) and
     * returns null.
     */
    public void cancel() {
        // The flag is set before disconnecting, so build() sees the cancel even if the fetch ends
        // at once.
        cancelled = true;
        // Copied to a local because expand() may set the field to null at any moment.
        HttpURLConnection con = connection;
        if (con != null)
            con.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * @return True if build() has not started yet.
     */
    public boolean isPending() {
        return state == State.PENDING;
    }

    /**
     * @return True while build() runs.
     */
    public boolean isRunning() {
        return state == State.RUNNING;
    }
}
