package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Parcel;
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
 * The playlist model: a screen's list built from its arrays, moving through it in each mode,
 * look-ups, its adapter, and AudioItem travelling as a Parcelable.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Playlist screenPlaylist(PlaylistMode mode) {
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
    public void screenListComesFromItsArrays() {
        Playlist p = screenPlaylist(PlaylistMode.SEQUENTIAL);
        assertEquals(3, p.size());
        assertEquals(-1, p.getCurrentIndex());
        AudioItem show = p.getItem(2);
        assertEquals("Show", show.getTitle());
        assertTrue(show.isCacheable());
        assertFalse(show.getSource().isLiveStream());
        assertTrue(p.getItem(0).getSource().isLiveStream());
        assertFalse(p.getItem(0).isCacheable());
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
        assertFalse(p.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setCurrentIndex(0);
        assertFalse(p.moveToPrevious());
        assertEquals(0, p.getCurrentIndex());

        // ALL_TRACKS: goes round both ways.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.moveToPrevious());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK: a track that ends plays again; the user still moves on.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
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
        while (p.moveToNext(AdvanceReason.COMPLETED))
            order.add(p.getCurrentIndex());
        assertEquals(3, order.size());
        assertEquals(3, new HashSet<Integer>(order).size());
        // Back along the same order, and no further than its start with repeat off.
        assertTrue(p.moveToPrevious());
        assertEquals(order.get(1).intValue(), p.getCurrentIndex());
        assertTrue(p.moveToPrevious());
        assertEquals(order.get(0).intValue(), p.getCurrentIndex());
        assertFalse(p.moveToPrevious());

        // With ALL_TRACKS a new round follows, again of every track, not starting with the last.
        p.setCurrentIndex(order.get(2));
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        Set<Integer> round = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
            if (i == 0)
                assertTrue(p.getCurrentIndex() != order.get(2));
            round.add(p.getCurrentIndex());
        }
        assertEquals(3, round.size());
    }

    @Test
    public void lookUpsAndSameness() {
        Playlist p = screenPlaylist(PlaylistMode.SEQUENTIAL);
        AudioItem show = p.getItem(2);
        assertEquals(2, p.indexOf(show));
        assertEquals(2, p.indexOfUri("http://localhost:18089/audio/radio19765_show.mp3"));
        assertEquals(-1, p.indexOfUri("http://localhost:18089/other"));
        assertEquals(show.getUri(), p.getItemUri(2));
        assertFalse(p.isValidIndex(3));
        assertEquals(null, p.getItem(-1));
        assertTrue(AudioItem.isSameItem(show, p.getItem(2)));
        assertFalse(AudioItem.isSameItem(null, show));
        assertFalse(AudioItem.empty().isSameItem(AudioItem.empty()));

        // The same list rebuilt by the screen matches; one of other tracks does not.
        assertTrue(p.matches(screenPlaylist(PlaylistMode.SHUFFLE)));
        Playlist other = new PlaylistBuilder(app)
                .setTracks(app, R.array.Radio19766_track_files, R.array.Radio19766_track_titles,
                        R.array.Radio19766_track_descriptions, R.array.Radio19766_track_types)
                .setOwner("com.mivorio.dev137436.app238723.Radio19765").build();
        assertFalse(p.matches(other));
    }

    @Test
    public void adapterShowsTracksAndMarksTheCurrentOne() {
        Playlist p = screenPlaylist(PlaylistMode.SEQUENTIAL);
        PlaylistAdapter adapter = new PlaylistAdapter(app, p, R.layout.audio_list_row_radio19765);
        p.setCurrentIndex(1);
        FrameLayout parent = new FrameLayout(app);
        TextView current = (TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title);
        TextView other = (TextView) adapter.getView(2, null, parent).findViewById(R.id.row_title);
        assertEquals("Music", current.getText().toString());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        assertEquals("Show", other.getText().toString());
        assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void audioItemTravelsAsParcelable() {
        AudioItem item = new AudioItem("http://localhost:18089/audio/a.mp3", "A", "About A", "Artist", "Album",
                "1999", TrackType.FILE);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        assertEquals(item.getUri(), back.getUri());
        assertEquals("A|About A|Artist|Album|1999|FILE", back.getTitle() + "|" + back.getDescription() + "|"
                + back.getArtist() + "|" + back.getAlbum() + "|" + back.getYear() + "|" + back.getSource());
        assertTrue(back.isSameItem(item));
    }
}
