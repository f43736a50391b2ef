/*
 * AsyncTask that connects to a stream URL asking for ICY metadata and finds the metadata interval,
 * either in the HTTP response headers or in header lines sent inside the body. It then skips that
 * many audio bytes, reads one metadata block and extracts StreamTitle. doInBackground runs
 * fetchMetadata off the main thread, and onPostExecute passes the title and station name to the
 * MetadataListener unless the task was cancelled or detach cleared the listener. Each early return
 * hands back the StreamInfo as filled so far, whose fields default to "".
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MetadataFetchTask extends AsyncTask {
	private boolean aborted = false;
	private MetadataListener listener;
	
	private String url;
	private long startTime;
	private long dataStartTime;
	/**
	 * Upper bound on the time spent scanning in-stream headers before the task gives up.
	 */
	private long stallTimeoutMillis;
	
	public MetadataFetchTask(MetadataListener listener, long stallTimeoutMillis) {
		this.listener = listener;
		this.stallTimeoutMillis = stallTimeoutMillis;
	}

    /**
     * Only urls[0] is used.
     */
    private StreamInfo fetchMetadata(String... urls) {

        StreamInfo si = new StreamInfo();

        InputStream is = null;

        try {
            url = urls[0];
            startTime = System.currentTimeMillis();

            URL urlObject = new URL(url);
            URLConnection con = urlObject.openConnection();

            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio bytes.
            con.setRequestProperty("Icy-MetaData", "1");
			con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            con.connect();

			Map<String,List<String>> hf = con.getHeaderFields();
			is = new BufferedInputStream(con.getInputStream());

			if (hf.containsKey("icy-name")) {
				si.stationName = hf.get("icy-name").get(0);
			}

            int metaDataOffset = -1;
            if (hf.containsKey("icy-metaint")) {
                // Headers are sent via HTTP
                metaDataOffset = Integer.parseInt(hf.get("icy-metaint").get(0));
            } else {
				List allPatterns = new ArrayList<>(M3uPlaylist.PATTERNS.size() + PlsPlaylist.PATTERNS.size() + AsxPlaylist.PATTERNS.size() + XspfPlaylist.PATTERNS.size());
				allPatterns.addAll(M3uPlaylist.PATTERNS);
				allPatterns.addAll(PlsPlaylist.PATTERNS);
				allPatterns.addAll(AsxPlaylist.PATTERNS);
				allPatterns.addAll(XspfPlaylist.PATTERNS);
				// A playlist response carries no stream metadata, so the task stops with an empty
				// result instead of scanning it.
				if (PlaylistDetector.matches(con, allPatterns)) {
					aborted = true;
					return si;
				}

                // Headers are sent within a stream
                CharRingBuffer strHeaders = new CharRingBuffer(4096);
				long nextContentTimeCheckMillis = System.currentTimeMillis();
                int bytesSinceCheck = 0;
                int read;
                while ((read = is.read()) != -1) {
                    strHeaders.append((char) read);
                    if (strHeaders.endsWith("\r\n\r\n")) {
                        // end of headers
                        break;
                    }
                    if (isCancelled()) {
                        return si;
                    }

					// About every 32 KB, the time since the scan began is checked.
					// nextContentTimeCheckMillis is never advanced, so the whole scan shares one
					// stallTimeoutMillis budget, and a negative delta caused by a clock change
					// also aborts.
					if (bytesSinceCheck++ > 32768) {
						bytesSinceCheck = 0;
						long now = System.currentTimeMillis();
						long delta = now - nextContentTimeCheckMillis;
						if (delta < 0 || delta >= stallTimeoutMillis) {
							aborted = true;
							return si;
						}
					}
                }

                // Match headers to get metadata offset within a stream
                String pStr = "\\r\\n(icy-metaint):\\s*(.*)\\r\\n";
                // The leading \r\n means icy-metaint is found only after another header line, and
                // "." stops at the line end, so group 2 holds just the value.
                Pattern pattern = Pattern.compile(pStr);
                Matcher matcher = pattern.matcher(strHeaders.toString());
                if (matcher.find()) {
                    metaDataOffset = Integer.parseInt(matcher.group(2));
                }
            }

			if (metaDataOffset == -1) {
				// Can't find meta data offset
				aborted = true;
				return si;
			}

            dataStartTime = System.currentTimeMillis();

            // Read metadata
            StringBuilder metaData = new StringBuilder(4080);
            // This value holds only until the length byte arrives; 4080 is 255 * 16, so the break
            // test below cannot fire before then.
            int metaDataLength = 4080; // 4080 is the max length
            int count = 0;
            int b;
            while ((b = is.read()) != -1) {
                count++;
                // set the meta-data length to the appropriate length
                if (count == metaDataOffset + 1) {
                    // Bytes 1 to metaDataOffset are audio, and byte metaDataOffset + 1 holds the
                    // block length in 16-byte units.
                    metaDataLength = b * 16;
                }
                // The block's bytes follow the length byte, up to and including its last byte.
                boolean inData = count > metaDataOffset + 1 && count <= (metaDataOffset
                        + 1 + metaDataLength);
                // zero bytes pad the metadata block, so we just ignore them
                if (inData) {
                    if (b != 0) {
                        metaData.append((char) b);
                    }
                }
                // The loop stops right after the block's last byte. For example, offset 16000 with
                // length byte 2 gives a 32-byte block at counts 16002 to 16033, while a length
                // byte of 0 stops at once with no metadata.
                if (count > (metaDataOffset + metaDataLength) || isCancelled()) {
                    // MetaData end
                    break;
                }
            }

            // Set the data
            Map map = parseMetadata(metaData.toString());
            if (map.containsKey("StreamTitle")) {
                si.streamTitle = (String) map.get("StreamTitle");
            }
			if (si.streamTitle != null) {
				si.streamTitle = si.streamTitle.trim();
			}
        } catch (MalformedURLException e) {
            // the result stays empty
        } catch (IOException e) {
            // the result keeps what was read so far
        } finally {
            if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }

        return si;
    }

    /**
     * Each ;-separated piece must be exactly key='value' with a letters-only key, and other pieces
     * are skipped. For example, "StreamTitle='A - B';StreamUrl='';" maps StreamTitle to "A - B"
     * and StreamUrl to "".
     */
    private static Map parseMetadata(String metaString) {
        Map<String,String> metaData = new HashMap<String,String>();
        String[] split = metaString.split(";");
        for (int i = 0; i < split.length; i++) {
            Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
            Matcher m = p.matcher(split[i]);
            if (m.find()) {
                metaData.put(m.group(1), m.group(2));
            }
        }
        return metaData;
    }

    /**
     * After this, onPostExecute delivers nothing, so a listener that is being torn down is not
     * called.
     */
    public final void detach() {
        listener = null;
    }

    public final String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        // Cancelling also clears the listener and the url, so getUrl then returns "".
        detach();
        url = "";
        dataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamInfo si = (StreamInfo) result;
        // Both checks are needed, because neither a cancelled task nor a detached listener may
        // produce a callback.
        if (!isCancelled() && listener != null) {
            if (si != null) {
                listener.onMetadata(si.streamTitle, si.stationName);
            } else {
                listener.onMetadata("", "");
            }
        }
    }
}
