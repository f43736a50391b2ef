/*
 * Calls SetRingtoneService's onHandleIntent directly, so each run finishes before the asserts.
 * Each case then reads the action of the last recorded broadcast and looks up the default sound
 * that RingtoneManager reports for the type. The success cases are an asset track, a track
 * downloaded from a local HttpServer, and a track already in the download cache. For each, the
 * default sound's MediaStore row must sit in the type's standard folder and hold the source bytes.
 * A missing item or asset must give ERROR and leave no default ringtone.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SetRingtoneService: the track's audio becomes the default sound of the type and RINGTONE_SET is
 * broadcast; ERROR when there is no item or its audio cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Leaves out the item extra when item is null, so the service sees no item at all. The service
     * is built and created by Robolectric, but its work runs on the test thread. Broadcasts add up
     * in the application's shadow, so the last one is the result of this call.
     */
    private static String run(final AudioItem item, final String folder, final int type) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
        if (item != null) {
            intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
        }
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, folder);
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Only the uri and the track type vary between cases; the other constructor arguments stay
     * fixed.
     */
    private static AudioItem item(final String uri, final TrackType type) {
        return new AudioItem(uri, "Tone", null, null, null, null, type);
    }

    /** The default sound of the type is a new MediaStore entry in the type's folder holding the audio. */
    private static void assertSoundSet(final int type, final String folder, final byte[] audio) throws Exception {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
        assertNotNull(sound);
        // MediaStore keeps RELATIVE_PATH with a trailing slash, so the ringtone folder is expected
        // as "Ringtones/".
        try (Cursor row = resolver.query(sound, new String[] {MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(folder + "/", row.getString(0));
        }
        // Reads the sound back through its content uri, so the bytes come from the stored entry
        // and not from the source.
        try (InputStream in = resolver.openInputStream(sound)) {
            assertArrayEquals(audio, in.readAllBytes());
        }
    }

    private static byte[] asset(final String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void assetTrackBecomesTheRingtone() throws Exception {
        // The folder "tones" and the uri "tone.wav" name the asset "tones/tone.wav", which is the
        // file the next line compares against.
        assertEquals(SetRingtoneService.RINGTONE_SET, run(item("tone.wav", TrackType.ASSET), "tones", RingtoneManager.TYPE_RINGTONE));
        assertSoundSet(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, asset("tones/tone.wav"));
    }

    @Test
    public void webTrackIsDownloadedAsTheAlarmSound() throws Exception {
        final byte[] audio = asset("tones/tone.wav");
        // Port 0 lets the system choose a free port, which is read back when the url is built.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/alarm.wav", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        try {
            final String url = "http://localhost:" + server.getAddress().getPort() + "/alarm.wav";
            // A FILE track takes its audio from the url, so no asset folder is given.
            assertEquals(SetRingtoneService.RINGTONE_SET, run(item(url, TrackType.FILE), null, RingtoneManager.TYPE_ALARM));
        } finally {
            // The server is stopped before the check, so the check can only read the copy the
            // service saved.
            server.stop(0);
        }
        assertSoundSet(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, audio);
    }

    @Test
    public void cachedTrackIsTakenFromTheCache() throws Exception {
        // Nothing listens on this address: only the download cache's file can give the audio.
        final String url = "http://localhost:1/cached.wav";
        // The path the download cache uses for this url; writing the audio there lets the service
        // find it without a download.
        final File cached = new File(AudioCacheMap.EMPTY.generateFilePath(url));
        cached.getParentFile().mkdirs();
        final byte[] audio = asset("tones/tone.wav");
        Files.write(cached.toPath(), audio);

        assertEquals(SetRingtoneService.RINGTONE_SET, run(item(url, TrackType.FILE), null, RingtoneManager.TYPE_NOTIFICATION));
        assertSoundSet(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, audio);
    }

    @Test
    public void missingItemOrAudioIsAnError() {
        // First case: no item extra at all. Second case: an asset name that the tones folder
        // lacks.
        assertEquals(SetRingtoneService.ERROR, run(null, null, RingtoneManager.TYPE_RINGTONE));
        assertEquals(SetRingtoneService.ERROR, run(item("none.wav", TrackType.ASSET), "tones", RingtoneManager.TYPE_RINGTONE));
        // Neither failure may leave a default ringtone behind.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
    }
}
