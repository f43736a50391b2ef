package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * A station list: its tracks and current track, its play order (PlaylistMode), its RepeatMode,
 * the player's state for it, and the header fields a PlaylistBuilder gives it. Built by
 * PlaylistBuilder, saved and loaded by PlaylistStore.
 */
public class Playlist {

    // Shuffled plays draw from this.
    private static final Random RANDOM = new Random();
    // The track_types string of an entry that is a playlist file to expand.
    static final String TYPE_PLAYLIST = "playlist";
    // Set while debugging playlist hand-overs; checkState reports it.
    static volatile boolean debug;

    String id;
    String folder;
    String owner;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    // The header texts the managers copy from one playlist to its expanded form, by key.
    final Map<String, String> header = new TreeMap<String, String>();

    /**
     * -1 means no current track; every setter keeps this a valid index or -1.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    // In SHUFFLE mode: the order of play, and where in it the current track stands.
    private List<Integer> shuffleOrder;
    private int shufflePosition;

    Playlist() {
    }

    //------------------------------------------------------------------------------------------
    // Header
    //------------------------------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public String getTitle() {
        return header.get("title");
    }

    public String getDescription() {
        return header.get("description");
    }

    public String getImage() {
        return header.get("image");
    }

    public String getCategory() {
        return header.get("category");
    }

    public String getOptions() {
        return header.get("options");
    }

    public String getLink() {
        return header.get("link");
    }

    public String getSettings() {
        return header.get("settings");
    }

    public String getExtras() {
        return header.get("extras");
    }

    public String getType() {
        return header.get("type");
    }

    public String getServerAddress() {
        return header.get("serverAddress");
    }

    public String getMediaPort() {
        return header.get("mediaPort");
    }

    public String getVolumePort() {
        return header.get("volumePort");
    }

    public String getNowPlayingPort() {
        return header.get("nowPlayingPort");
    }

    public String getCreatedAt() {
        return header.get("createdAt");
    }

    public String getLastBuildDate() {
        return header.get("lastBuildDate");
    }

    /**
     * @return The play position the playlist was saved with (a header text, may be null).
     */
    public String getPosition() {
        return header.get("position");
    }

    /**
     * @return The playlist's name, which is also the assets folder that ASSET tracks are
     *         relative to (may be null).
     */
    public String getFolder() {
        return folder;
    }

    /**
     * @return The class name of the screen that built this playlist.
     */
    public String getOwner() {
        return owner;
    }

    //------------------------------------------------------------------------------------------
    // Items and look-ups
    //------------------------------------------------------------------------------------------

    public int size() {
        return items.size();
    }

    /**
     * @return The tracks, in list order (not a copy).
     */
    public List<AudioItem> getTracks() {
        return items;
    }

    /**
     * @return The item at the index, or null if the index is not valid.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * @return The URI of the item at the index, or null if the index is not valid.
     */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * @return The index of the first item that is the same track as the given one, or -1.
     */
    public int indexOf(AudioItem item) {
        // The first match wins, by isSameItem rather than equals.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item))
                return i;
        }
        return -1;
    }

    /**
     * @return The index of the first item with the given URI, or -1.
     */
    public int indexOfUri(String uri) {
        // A null URI matches nothing, even an item whose URI is null.
        if (uri != null) {
            for (int i = 0; i < items.size(); i++) {
                if (uri.equals(items.get(i).getUri()))
                    return i;
            }
        }
        return -1;
    }

    //------------------------------------------------------------------------------------------
    // Current track and navigation
    //------------------------------------------------------------------------------------------

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return The current item, or null if there is none.
     */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when -1 is asked.
        return index != -1 && index == currentIndex;
    }

    /**
     * Makes the item at the index current; an index that is not valid gives no current item (-1).
     */
    public void setCurrentIndex(int index) {
        // Any out-of-range index, including -1, clears the current track.
        currentIndex = isValidIndex(index) ? index : -1;
        if (shuffleOrder != null) {
            // An index already in the order only moves the position there, e.g. order [2,0,1] and
            // index 0 give position 1. -1 is never in it, so clearing the track reshuffles.
            int position = shuffleOrder.indexOf(currentIndex);
            if (position >= 0)
                shufflePosition = position;
            else
                shuffle();
        }
    }

    /**
     * Moves to the next track: the next in list order, or in the shuffled order. At the end of
     * the list ALL_TRACKS starts again (a new shuffled order in SHUFFLE mode) and OFF stops. A
     * ONE_TRACK repeat keeps the current track when it came to its end (COMPLETED); asked for by
     * the user (MANUAL), it moves on as ALL_TRACKS does.
     *
     * @param reason Why the playlist moves on.
     * @return True if there is a current track after the move, false if the list has ended (the
     *         current index is then left as it was).
     */
    public boolean moveToNext(AdvanceReason reason) {
        if (items.isEmpty())
            return false;
        // ONE_TRACK holds only at natural completion with a current track; with none it goes on to
        // pick one.
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETED && currentIndex != -1)
            return true;
        boolean wrap = repeatMode != RepeatMode.OFF;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            // With no current track a fresh order starts, and its first entry plays.
            if (currentIndex == -1) {
                shuffle();
            } else if (shufflePosition + 1 < shuffleOrder.size()) {
                shufflePosition++;
            } else if (wrap) {
                // shuffle() puts the current track first, so with two or more tracks the swap
                // always runs: ending on 1, [1,0,2] becomes [0,1,2] and 0 plays next.
                shuffle();
                // A new round does not start with the track that ended the last one.
                if (shuffleOrder.size() > 1 && shuffleOrder.get(0) == currentIndex)
                    Collections.swap(shuffleOrder, 0, 1);
            } else {
                return false;
            }
            currentIndex = shuffleOrder.get(shufflePosition);
            return true;
        }
        // E.g. 3 tracks on index 2: ALL_TRACKS, or ONE_TRACK with MANUAL, go to 0; OFF returns
        // false and stays on 2. With no current track, 0 plays even under OFF.
        if (currentIndex + 1 < items.size())
            currentIndex++;
        else if (wrap || currentIndex == -1)
            currentIndex = 0;
        else
            return false;
        return true;
    }

    /**
     * Moves to the previous track, in list order or back along the shuffled order. Before the
     * first track OFF stops and the other repeat modes go round to the last one.
     *
     * @return True if there is a current track after the move, false if there was none before it
     *         (the current index is then left as it was).
     */
    public boolean moveToPrevious() {
        if (items.isEmpty())
            return false;
        boolean wrap = repeatMode != RepeatMode.OFF;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            if (currentIndex == -1) {
                // With no current track, going back starts a fresh order at its first entry, not
                // its last.
                shuffle();
            } else if (shufflePosition > 0) {
                shufflePosition--;
            } else if (wrap) {
                // Going back past the start reuses this order from its end; no new shuffle is
                // made.
                shufflePosition = shuffleOrder.size() - 1;
            } else {
                return false;
            }
            currentIndex = shuffleOrder.get(shufflePosition);
            return true;
        }
        // With no current track the last one plays, whatever the repeat mode.
        if (currentIndex > 0)
            currentIndex--;
        else if (wrap || currentIndex == -1)
            currentIndex = items.size() - 1;
        else
            return false;
        return true;
    }

    // A new shuffled order of all items, starting with the current one if there is one.
    private void shuffle() {
        shuffleOrder = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
            shuffleOrder.add(i);
        Collections.shuffle(shuffleOrder, RANDOM);
        if (currentIndex != -1) {
            // Integer.valueOf makes this remove the value; remove(int) would drop whatever sits at
            // that position instead.
            shuffleOrder.remove(Integer.valueOf(currentIndex));
            shuffleOrder.add(0, currentIndex);
        }
        shufflePosition = 0;
    }

    //------------------------------------------------------------------------------------------
    // Modes and state
    //------------------------------------------------------------------------------------------

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        // A null mode is taken as SEQUENTIAL.
        playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            // A size that differs from the items means the list changed since the last shuffle; an
            // order of the right size keeps its place.
            if (shuffleOrder == null || shuffleOrder.size() != items.size())
                shuffle();
        } else {
            // Without an order, setCurrentIndex skips the shuffle bookkeeping.
            shuffleOrder = null;
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    public PlaybackState getPlayerState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        // A null state is stored as Stopped.
        playbackState = state != null ? state : PlaybackState.Stopped;
    }

    //------------------------------------------------------------------------------------------
    // Comparison
    //------------------------------------------------------------------------------------------

    /**
     * Tells if the other playlist has the same content: built by the same screen, with the same
     * tracks in the same order. (Whether it is the very same object is equals(Object).)
     *
     * @param other The other playlist (may be null).
     * @return True if both have the same owner and the same track URIs in the same order.
     */
    public boolean matches(Playlist other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        // Two null owners match; different owners never do, even with equal tracks.
        if ((owner == null) ? (other.owner != null) : !owner.equals(other.owner))
            return false;
        if (items.size() != other.items.size())
            return false;
        for (int i = 0; i < items.size(); i++) {
            String uri = items.get(i).getUri();
            String otherUri = other.items.get(i).getUri();
            // Two null URIs count as equal; items are compared by URI only, not by any other
            // field.
            if ((uri == null) ? (otherUri != null) : !uri.equals(otherUri))
                return false;
        }
        return true;
    }

    /**
     * Called by the screens before they compare a service's playlist with theirs.
     *
     * @return True while playlist debugging is on.
     */
    public static boolean checkState() {
        return debug;
    }

    /**
     * Tells if a screen's station list must be expanded: if any of its tracks is a "playlist"
     * entry, a playlist file on the web whose tracks PlaylistBuilder fetches.
     *
     * @param context  The context whose resources hold the arrays.
     * @param typesRes The track_types array.
     * @param filesRes The track_files array.
     * @return True if some entry is of type "playlist" with a file named.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources r = context.getResources();
        String[] types = r.getStringArray(typesRes);
        String[] files = r.getStringArray(filesRes);
        // Only positions present in both arrays are checked; extra entries in the longer one are
        // ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // The type is trimmed and case-blind; the file name is not trimmed, so a name of
            // spaces still counts.
            if (TYPE_PLAYLIST.equalsIgnoreCase(types[i].trim()) && files[i].length() > 0)
                return true;
        }
        return false;
    }
}
