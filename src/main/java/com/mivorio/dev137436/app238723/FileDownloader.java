/*
 * Runs queued download requests one at a time on the IntentService worker thread: it reads the
 * source URL, target path and options from intent extras, streams the URL into a file through
 * HttpDownloadHelper, and reports each stage as a broadcast with the DEFAULT category.
 * onStartCommand runs before an intent is queued and handles cancel requests there. It sets the
 * shared volatile cancelled flag and the current DownloadListener's flag. The worker checks the
 * flag once downloadFile returns, to choose between a cancelled and a downloaded broadcast.
 * onDestroy sets the same flags.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	public static final String ACTION_CANCEL = "com.mivorio.dev137436.app238723.FileDownloader.action.CANCEL";

	public static final String BROADCAST_PROGRESS = "com.mivorio.dev137436.app238723.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev137436.app238723.FileDownloader.broadcast.CANCELLED";

	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev137436.app238723.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev137436.app238723.extra.TOTAL_BYTES";
	public static final String EXTRA_FROM_URI = "com.mivorio.dev137436.app238723.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev137436.app238723.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev137436.app238723.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev137436.app238723.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev137436.app238723.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev137436.app238723.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE";

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Written from onStartCommand and onDestroy and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * URL of the request currently being handled, kept so a cancel request can be matched against
	 * it.
	 */
	private volatile String sourceUrl;

	@Override
	public void onDestroy() {
		cancelled = true;
		if (mDownloadListener != null)
			mDownloadListener.cancelled = true;
		super.onDestroy();
	}

	/**
	 * Replaced for each download so that cancellation can reach the listener driving the transfer
	 * in progress.
	 */
	DownloadListener mDownloadListener;

	@Override
	protected void onHandleIntent(Intent intent) {

		// Stored in the field before validation, so even a rejected request updates what a cancel
		// compares against.
		sourceUrl = intent.getStringExtra(EXTRA_FROM_URI);
		String targetPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true, so an existing file is replaced unless the caller says
		// otherwise.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if (sourceUrl == null || targetPath == null) {
			// The URL may be null here, so receivers can get an error broadcast without a source.
			broadcastError(sourceUrl, getString(R.string.error_invalid_parameters));
			return;
		}

		File targetFile = downloadFile(sourceUrl, targetPath, acceptHeader, unacceptableMimeTypes, overwrite);

		// Cancellation is checked first, so a cancel wins even if a file came back. A null file
		// without cancellation means downloadFile already broadcast the error.
		if (cancelled) {
			broadcastCancelled(sourceUrl);
		} else if (targetFile != null) {
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			broadcastDownloaded(sourceUrl, targetFile.getAbsolutePath(), autoplay);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				// An empty URI cancels nothing, since it is neither null nor equal to the running
				// URL.
				final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// No URI cancels whatever is downloading; otherwise only a matching download is cancelled
				if (fromUri == null || fromUri.length() > 0 && fromUri.equals(sourceUrl)) {
					cancelled = true;
					if (mDownloadListener != null)
						mDownloadListener.cancelled = true;
					broadcastCancelled(sourceUrl);
					stopSelf();
				}
			}
		}
		// The cancel intent is still passed on, so it is also queued for onHandleIntent like any
		// other intent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the target file on success or when an existing file is kept, and null after
	 * broadcasting an IOException. An IllegalArgumentException from name guessing is not caught
	 * here.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader,
			Collection<String> unacceptableMimeTypes, boolean overwrite) {

		if (fromUri == null || toPath == null)
			return null;

		File targetFile = new File(toPath);
		// When the target is a directory, a name is guessed from the source URL, and the file is
		// placed inside that directory.
		if (targetFile.isDirectory()) {
			String targetFileName = URLUtil.guessFileName(fromUri, null, null);
			if (targetFileName == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			targetFile = new File(targetFile, targetFileName);
		}

		// Skips the transfer and the DOWNLOADING broadcast; the caller still reports the existing
		// file as downloaded.
		if (!overwrite && targetFile.exists()) {
			return targetFile;
		}
		// Keeps Wi-Fi awake during the transfer. It is not reference counted, so one release frees
		// it, and a failed acquire only logs.
		WifiManager.WifiLock mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
				WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (mWifiLock != null) {
				mWifiLock.setReferenceCounted(false);
				try {
					mWifiLock.acquire();
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}
			String fromUri2 = fromUri;
			String targetFilePath = targetFile.getAbsolutePath();
			Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_DOWNLOADING);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra(EXTRA_FROM_URI, fromUri2);
			localIntent.putExtra(EXTRA_TO_PATH, targetFilePath);
			sendBroadcast(localIntent);

			// Published through the field before the connection opens, so a cancel arriving
			// mid-transfer can flag it.
			mDownloadListener = new DownloadListener(this, fromUri);
			DownloadListener listener = mDownloadListener;
			if (fromUri == null)
				throw new IllegalArgumentException("spec cannot be null");
			// Passes the Accept header and timeouts of 30000 and 60000 milliseconds to the helper.
			HttpURLConnection connection = HttpDownloadHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			// A null connection skips the transfer, but the target file is still returned.
			if (connection != null) {
				// Refuse downloads whose content type is in the unacceptable list
				if (unacceptableMimeTypes != null
						&& HttpDownloadHelper.hasUnacceptableContentType(connection, unacceptableMimeTypes))
					throw new FileNotFoundException("Unacceptable content-type.");
				HttpDownloadHelper.downloadToFile(connection, targetFile, listener);
			}

			return targetFile;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			return null;
		} finally {
			// Runs on every exit, including exceptions, so the lock is never left held by this
			// method.
			if (mWifiLock != null && mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		}
	}

	/**
	 * Carries the absolute path of the file and the autoplay flag taken from the original request.
	 */
	private void broadcastDownloaded(String uri, String filePath, boolean autoPlay) {
		String mSourceUrl = uri;
		String mTargetPath = filePath;
		boolean mAutoPlay = autoPlay;
		Intent mLocalIntent = new Intent();
		mLocalIntent.setAction(BROADCAST_DOWNLOADED);
		mLocalIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mLocalIntent.putExtra(EXTRA_FROM_URI, mSourceUrl);
		mLocalIntent.putExtra(EXTRA_TO_PATH, mTargetPath);
		mLocalIntent.putExtra(EXTRA_AUTOPLAY, mAutoPlay);
		sendBroadcast(mLocalIntent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent mLocalIntent = new Intent();
		mLocalIntent.setAction(BROADCAST_CANCELLED);
		mLocalIntent.putExtra(EXTRA_FROM_URI, fromUri);
		mLocalIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(mLocalIntent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent mLocalIntent = new Intent();
		mLocalIntent.setAction(BROADCAST_ERROR);
		mLocalIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mLocalIntent.putExtra(EXTRA_FROM_URI, fromUri);
		mLocalIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(mLocalIntent);
	}

	/**
	 * Package-visible, unlike the other broadcast helpers, so other classes in the package can
	 * report progress. Byte counts are sent as long extras.
	 */
	final void broadcastProgress(String fromUri, long bytesDownloaded, long totalBytes) {
		Intent mLocalIntent = new Intent();
		mLocalIntent.setAction(BROADCAST_PROGRESS);
		mLocalIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mLocalIntent.putExtra(EXTRA_FROM_URI, fromUri);
		mLocalIntent.putExtra(EXTRA_PROGRESS_BYTES, bytesDownloaded);
		mLocalIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(mLocalIntent);
	}
}
