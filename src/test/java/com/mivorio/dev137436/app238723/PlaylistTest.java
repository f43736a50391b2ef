/*
 * Builds a three-track Radio19765 playlist from the screen's resource arrays and steps through it
 * under each PlaylistMode and RepeatMode. It also checks Playlist.isExpandable on two screens'
 * arrays and how PlaylistAdapter renders the current row. Each test makes its own list through
 * screenPlaylist, so moves made in one test do not carry into another.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The playlist model: which lists expand, moving through a list in each mode, and its adapter
 * marking the current track.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The Robolectric application supplies the resources that hold the track arrays.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Playlist screenPlaylist(PlaylistMode mode) {
        // Radio19765's arrays give three tracks, indexes 0 to 2, with repeat starting OFF; only
        // the playlist mode varies between callers.
        return new PlaylistBuilder(app)
                .setPath("Radio19765/radio_playlist_238723_137436_19765")
                .setTracks(app, R.array.Radio19765_track_files, R.array.Radio19765_track_titles,
                        R.array.Radio19765_track_descriptions, R.array.Radio19765_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(mode)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner("com.mivorio.dev137436.app238723.Radio19765")
                .build();
    }

    @Test
    public void onlyAListWithAPlaylistEntryIsExpandable() {
        // Radio19765's arrays hold no playlist entry and Radio19764's do; these are the same
        // arrays the manager test expands.
        assertFalse(Playlist.isExpandable(app, R.array.Radio19765_track_types, R.array.Radio19765_track_files));
        assertTrue(Playlist.isExpandable(app, R.array.Radio19764_track_types, R.array.Radio19764_track_files));
    }

    @Test
    public void sequentialNavigationUnderEachRepeatMode() {
        Playlist p = screenPlaylist(PlaylistMode.SEQUENTIAL);
        // OFF: stops at either end and keeps the track.
        assertTrue(p.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // At the last index a completed track has nowhere to go, so the call returns false and the
        // index stays at 2.
        assertFalse(p.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setCurrentIndex(0);
        assertFalse(p.moveToPrevious());
        assertEquals(0, p.getCurrentIndex());

        // ALL_TRACKS: goes round both ways.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Moving back from 0 wraps to the last index, 2; a completed track there then wraps
        // forward to 0.
        assertTrue(p.moveToPrevious());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK: a track that ends plays again; the user still moves on.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // COMPLETED under ONE_TRACK returns true yet keeps index 0, while MANUAL still advances to
        // 1.
        assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.moveToNext(AdvanceReason.MANUAL));
        assertEquals(1, p.getCurrentIndex());
        assertTrue(p.isCurrentIndex(1));
        assertEquals(p.getItem(1), p.getCurrentItem());
    }

    @Test
    public void shufflePlaysEachTrackOncePerRoundAndRetracesBack() {
        Playlist p = screenPlaylist(PlaylistMode.SHUFFLE);
        List<Integer> order = new ArrayList<Integer>();
        // With repeat OFF the loop ends once every track has played, so it collects exactly one
        // round.
        while (p.moveToNext(AdvanceReason.COMPLETED))
            order.add(p.getCurrentIndex());
        assertEquals(3, order.size());
        // Three distinct indexes out of three tracks means no track was repeated or skipped.
        assertEquals(3, new HashSet<Integer>(order).size());
        // Back along the same order, and no further than its start with repeat off.
        assertTrue(p.moveToPrevious());
        // From order[2], two steps back revisit order[1] and then order[0] in the order played,
        // and a third step fails at the start of the round.
        assertEquals(order.get(1).intValue(), p.getCurrentIndex());
        assertTrue(p.moveToPrevious());
        assertEquals(order.get(0).intValue(), p.getCurrentIndex());
        assertFalse(p.moveToPrevious());

        // With ALL_TRACKS a new round follows, again of every track, not starting with the last.
        p.setCurrentIndex(order.get(2));
        // The index is set to the last track played before repeat is turned on, so the new round
        // follows straight after it.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        Set<Integer> round = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
            // The first pick of the new round must differ from the last track of the old round, so
            // no track plays twice in a row.
            if (i == 0)
                assertTrue(p.getCurrentIndex() != order.get(2));
            round.add(p.getCurrentIndex());
        }
        // Three moves cover all three tracks again.
        assertEquals(3, round.size());
    }

    @Test
    public void adapterMarksTheCurrentTrack() {
        Playlist p = screenPlaylist(PlaylistMode.SEQUENTIAL);
        // Uses Radio19765's row layout, whose row_title view is the one the adapter styles.
        PlaylistAdapter adapter = new PlaylistAdapter(app, p, R.layout.audio_list_row_radio19765);
        p.setCurrentIndex(1);
        FrameLayout parent = new FrameLayout(app);
        TextView current = (TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title);
        TextView other = (TextView) adapter.getView(2, null, parent).findViewById(R.id.row_title);
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        // A row that is not current may have no typeface at all, hence the null check before
        // isBold.
        assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
    }
}
