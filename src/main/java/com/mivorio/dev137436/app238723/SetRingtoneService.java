/*
 * Handles one intent at a time on IntentService's worker thread. onHandleIntent reads the item,
 * folder and type extras and hands them to setSound. It turns setSound's true, false or
 * IOException into one broadcast limited to this app's package. setSound picks the name and MIME
 * type, inserts the MediaStore row and fills it through open and copy, and only then makes the row
 * the default. open chooses the audio source and folderFor the shared folder.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound. It registers a new sound with
 * MediaStore in the shared folder for that type (Ringtones, Notifications, Alarms), copies the
 * track's audio into it (an asset under the playlist's folder, the download cache's file, or else
 * the file at its URL), makes it RingtoneManager's default sound for the type, then broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
	public static final String AUDIO_ITEM = "com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE";
	public static final String RINGTONE_SET = "com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.mivorio.dev137436.app238723.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		final String folder = intent.getStringExtra(AUDIO_FOLDER);
		// Without a type extra the sound becomes the ringtone.
		final int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		boolean set = false;
		// A null item, a null uri or a live stream skips all work and reports ERROR.
		if (item != null && item.getUri() != null && !item.getSource().isLiveStream()) {
			try {
				set = setSound(item, folder, type);
			} catch (IOException e) {
				set = false;
			}
		}
		final Intent result = new Intent(set ? RINGTONE_SET : ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage keeps the result broadcast to this app's own receivers.
		result.setPackage(getPackageName());
		sendBroadcast(result);
	}

	private boolean setSound(final AudioItem item, final String folder, final int type) throws IOException {
		final String name = Uri.parse(item.getUri()).getLastPathSegment();
		if (name == null || name.length() == 0) {
			return false;
		}
		final InputStream in = open(item, folder);
		// Example: a name with no extension gives an empty extension and a null type. That, and
		// any type outside audio/, falls back to audio/mpeg.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		if (mimeType == null || !mimeType.startsWith("audio/")) {
			mimeType = "audio/mpeg";
		}
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderFor(type) + "/");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		final Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// A failed insert still closes the input stream that is already open.
		if (sound == null) {
			in.close();
			return false;
		}
		try {
			copy(in, getContentResolver().openOutputStream(sound));
		} catch (IOException e) {
			// When the copy fails, the row is deleted before the error is rethrown, so no partly
			// written sound stays registered.
			getContentResolver().delete(sound, null, null);
			throw e;
		}
		// The default changes only after the whole copy has succeeded.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
		return true;
	}

	private InputStream open(final AudioItem item, final String folder) throws IOException {
		final String uri = item.getUri();
		if (item.isAsset()) {
			// Example: folder "music" and uri "a.mp3" open the asset "music/a.mp3"; a null or
			// empty folder opens "a.mp3".
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		// For a non-asset item, a file at the path AudioCacheMap.EMPTY generates for the uri is
		// read if it exists; otherwise the uri is opened as a URL.
		final File cached = new File(AudioCacheMap.EMPTY.generateFilePath(uri));
		if (cached.isFile()) {
			return new FileInputStream(cached);
		}
		return new URL(uri).openStream();
	}

	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		// The finally closes both streams whether or not the copy finishes, so callers must not
		// close them again.
		try {
			final byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, and each write passes on only the count
			// bytes just read.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static String folderFor(final int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			// Any type other than notification or alarm, ringtone included, uses the Ringtones
			// folder.
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}
}
