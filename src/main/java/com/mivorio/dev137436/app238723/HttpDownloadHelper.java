package com.mivorio.dev137436.app238723;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/**
 * The HTTP side of FileDownloader: opens a connection, checks the reply's content type and copies
 * the body into a file, reporting progress and stopping when the listener is cancelled.
 */
final class HttpDownloadHelper {
    /**
     * Progress goes out at most once per 65536 bytes copied.
     */
    private static final int PROGRESS_STEP = 64 * 1024;

    private HttpDownloadHelper() {
    }

    /** Connects with the given Accept header and extra headers (either may be null). */
    static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers,
            int connectTimeout, int readTimeout) throws IOException {
        URLConnection c = new URL(url).openConnection();
        // A non-HTTP scheme, such as file:, opens another connection type and is refused here.
        if (!(c instanceof HttpURLConnection))
            throw new IOException("Not an HTTP URL: " + url);
        HttpURLConnection connection = (HttpURLConnection) c;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null)
            connection.setRequestProperty("Accept", accept);
        if (headers != null)
            for (Map.Entry<String, String> h : headers.entrySet())
                connection.setRequestProperty(h.getKey(), h.getValue());
        connection.connect();
        return connection;
    }

    /** True when the reply's media type (parameters aside) is one of the given types. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        // A reply without a content type is never counted as unacceptable.
        if (type == null)
            return false;
        // Parameters are dropped and case is ignored, e.g. "TEXT/html; charset=UTF-8" matches
        // "text/html".
        type = type.split(";")[0].trim();
        for (String bad : types)
            if (bad.equalsIgnoreCase(type))
                return true;
        return false;
    }

    /**
     * Copies the reply's body into the file. A cancelled transfer, like a failed one, leaves no
     * file behind.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadListener listener)
            throws IOException {
        int code = connection.getResponseCode();
        // A non-2xx reply fails before the file is opened, so no file is created.
        if (code / 100 != 2)
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        // -1 when the length is unknown, and it is passed on as -1.
        long total = connection.getContentLength();
        File dir = file.getParentFile();
        if (dir != null)
            dir.mkdirs();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            long reported = 0;
            int n;
            // The flag is checked before each read, so a cancel takes effect within one 8192-byte
            // buffer.
            while (!listener.cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (done - reported >= PROGRESS_STEP) {
                    listener.onProgress(done, total);
                    reported = done;
                }
            }
            complete = !listener.cancelled;
            // The last step is reported too. With full 8192-byte reads, 100000 bytes report 65536
            // and then 100000.
            if (complete && done != reported)
                listener.onProgress(done, total);
        } finally {
            out.close();
            in.close();
            connection.disconnect();
            // The streams are closed first, so the partial file is no longer open when it is
            // deleted.
            if (!complete)
                file.delete();
        }
    }
}
