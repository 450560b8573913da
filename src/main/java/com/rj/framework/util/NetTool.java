/*
 * Fetches the whole body of an HTTP GET into memory, with a 15 s connect and 30 s read timeout,
 * and disconnects in the finally block whether or not reading succeeds; any failure, including an
 * HTTP error status that makes getInputStream throw, reaches the caller as an exception.
 */
package com.rj.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool {

    /**
     * The body of a GET of url.
     */
    public static byte[] getData(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB chunks until read returns -1, writing only the n bytes each read filled.
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            in.close();
            return bos.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
