/*
 * Two stream helpers: closeQuietly closes any Closeable, ignoring null and swallowing IOException,
 * and copy moves bytes from an input to an output stream until end of stream.
 */
package com.nordaza.code.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed or flushed here; the caller owns both.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
