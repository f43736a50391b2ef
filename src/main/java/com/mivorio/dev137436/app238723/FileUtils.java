/*
 * Static helpers for local files: reading a file into memory, resolving a path against another
 * file's directory, checking external storage state and file existence, and adding a trailing
 * separator. Reads go from openFileStream into readStream, and both turn an IOException into an
 * undeclared throw through rethrow.
 */
package com.mivorio.dev137436.app238723;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * Returns null for a null path; otherwise it reads up to about maxLength bytes (the whole file
     * when maxLength <= 0) and closes the file before returning the in-memory copy. A missing file
     * surfaces as FileNotFoundException through rethrow.
     */
    static ByteArrayInputStream openFileStream(String path, int maxLength) {
        InputStream stream = null;
        try {
            if (path != null) {
                stream = new FileInputStream(path);
                byte[] bytes = readStream(stream, maxLength);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                return bis;
            } else {
                return null;
            }
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>rethrow(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // the data has already been read
                }
            }
        }
    }

    /**
     * Joins relativePath onto the directory part of path; for example, "a.png" with
     * "/sdcard/x/list.m3u" gives "/sdcard/x/a.png". A file: URL is returned unchanged.
     */
    public static String resolvePath(String relativePath, String path) {
        if (relativePath == null) {
            return "";
        }

        if (isFileUrl(relativePath)) {
            return relativePath;
        }

        String baseDir = "";
        if (path != null) {
            int i = path.lastIndexOf(File.separator);
            // A separator at index 0, as in "/list.m3u", or no separator at all leaves baseDir
            // empty, so the result is "".
            if (i > 0) {
                baseDir = path.substring(0, i + 0);
            }
        }

        if (baseDir == null || baseDir.length() <= 0) {
            return "";
        }

        return baseDir + File.separator + relativePath;
    }

    public static boolean isExternalStorageAvailable(){
        String state = Environment.getExternalStorageState();
        // Read-only media count as available here, while isExternalStorageWritable accepts only
        // MEDIA_MOUNTED.
        if ( Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
            return true;
        }
        return false;
     }

    public static boolean isFileUrl(String url) {
        // Requiring at least five characters keeps substring(0, 5) from throwing; the comparison
        // ignores case, so "FILE:" also matches.
        if (url == null || url.length() <= 4) {
            return false;
        }

        String prefix = url.substring(0, 5);
        return "file:".equalsIgnoreCase(prefix);
    }

    private static byte[] readStream(InputStream stream, int maxData) {
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        int totalSize = 0;
        byte[] buffer = new byte[8192];
        try {
            for (;;) {
                int nRead = stream.read(buffer);
                if (nRead == -1) break;
                extra.write(buffer, 0, nRead);
                totalSize += nRead;
                // The limit is checked only after each whole chunk, so fewer than 8192 bytes past
                // maxData may be kept; for example, maxData 10000 with full reads returns 16384
                // bytes.
                if (maxData > 0 && totalSize >= maxData) break;
            }
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>rethrow(e);
        }
        return extra.toByteArray();
    }

    public static boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fileExists(String url) {
        if (url == null || url.length() <= 0) {
            return false;
        }

        url = url.replaceFirst("file://", "/");
        File file = new File(url);
        return file.exists();
    }

    public static String withTrailingSeparator(String path) {
        if (path == null) {
            path = File.separator;
        } else {
            // For an empty string both sides are -1, so it is returned unchanged and gets no
            // separator.
            if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
                path += File.separator;
            }
        }
        return path;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so this cast checks nothing and the original checked exception
        // propagates as is; the RuntimeException return type only lets callers write throw, which
        // satisfies flow analysis.
        throw (T) thrown;
    }

}
