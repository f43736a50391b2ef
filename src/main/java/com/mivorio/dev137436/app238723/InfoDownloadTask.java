package com.mivorio.dev137436.app238723;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a stream's server for its status and hands it to the listener on the UI thread. A
 * Shoutcast server answers on its status page /7.html with "current listeners, status, peak,
 * max, unique listeners, bitrate, song title"; any other (Icecast) stream is judged by the ICY
 * headers of its own response: online, with the bitrate they give. Anything else, or no answer,
 * gives {@link StreamMetadata#empty()}.
 */
final class InfoDownloadTask extends TrackInfoTask<String, StreamMetadata> {
	private static final int TIMEOUT_MILLIS = 10000;

	private final MetadataListener2 listener;

	InfoDownloadTask(MetadataListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls) {
		try {
			URL stream = new URL(urls[0]);
			// Keeps the stream's scheme, host and port, and replaces its path with the status
			// page.
			StreamMetadata metadata = readStatusPage(new URL(stream, "/7.html"));
			// A cancelled task skips the second request.
			if (metadata == null && !isCancelled()) {
				metadata = readStreamHeaders(stream);
			}
			return metadata != null ? metadata : StreamMetadata.empty();
		} catch (IOException | RuntimeException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		listener.onMetadata(metadata);
	}

	private static HttpURLConnection open(URL url) throws IOException {
		// A URL that is not HTTP fails this cast, and the failure ends in the RuntimeException
		// catch.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		// Shoutcast serves its status page only to a browser; to anything else it sends the stream.
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		return connection;
	}

	/** The Shoutcast status page's seven values, or null when the server has no such page. */
	private static StreamMetadata readStatusPage(URL page) throws IOException {
		HttpURLConnection connection = open(page);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			StringBuilder body = new StringBuilder();
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			char[] buffer = new char[1024];
			int read;
			// Stops once 8192 characters are held. One more read can add up to 1023 beyond that.
			while (body.length() < 8192 && (read = reader.read(buffer)) != -1) {
				body.append(buffer, 0, read);
			}
			// The values stand in the page's body; the song title may itself hold commas.
			String[] values = Html.fromHtml(body.toString()).toString().trim().split(",", 7);
			// Fewer than seven values means this is not a status page.
			if (values.length < 7) {
				return null;
			}
			// Passed in the order title, status, bitrate, then current, peak, max and unique
			// listeners.
			return new StreamMetadata(values[6].trim(), number(values[1]), number(values[5]),
					number(values[0]), number(values[2]), number(values[3]), number(values[4]));
		} catch (NumberFormatException e) {
			return null;
		} finally {
			connection.disconnect();
		}
	}

	/** Online with the ICY bitrate when the stream answers with ICY headers, else null. */
	private static StreamMetadata readStreamHeaders(URL stream) throws IOException {
		HttpURLConnection connection = open(stream);
		try {
			String bitrate = connection.getHeaderField("icy-br");
			String audioInfo = connection.getHeaderField("ice-audio-info");
			// A 200 reply with none of icy-br, ice-audio-info or icy-name is not taken as a
			// stream.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
					|| (bitrate == null && audioInfo == null && connection.getHeaderField("icy-name") == null)) {
				return null;
			}
			// ice-audio-info is used only when icy-br is absent.
			if (bitrate == null && audioInfo != null) {
				// e.g. "channels=2;samplerate=44100;bitrate=128"
				for (String pair : audioInfo.split(";")) {
					if (pair.trim().startsWith("bitrate=")) {
						bitrate = pair.trim().substring("bitrate=".length());
					}
				}
			}
			int kbps = 0;
			if (bitrate != null) {
				try {
					// Some servers repeat the value, e.g. "128,128".
					kbps = number(bitrate.split(",")[0]);
				} catch (NumberFormatException e) {
					// the bitrate stays unknown
				}
			}
			// Status 1 marks the stream online. The headers give no listener counts, so those stay
			// 0.
			return new StreamMetadata("", 1, kbps, 0, 0, 0, 0);
		} finally {
			connection.disconnect();
		}
	}

	private static int number(String value) {
		// Whitespace around the digits is allowed. Empty or other text throws
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}
}
