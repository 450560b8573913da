/*
 * Each POST goes through post, which fills an HttpResult with the reply body or, on any
 * IOException, the no-network error code; toBody then turns that error into NetWorkException. The
 * public methods differ only in the timeouts they pass and whether files are sent. Without files
 * the fields go urlencoded with a fixed length; with files they go as multipart/form-data in
 * chunks. downFile works apart from this path and reports failure as -1 instead of throwing.
 */
package com.rj.framework.net;

import com.rj.framework.exception.NetWorkException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP over HttpURLConnection: a POST of form fields (urlencoded, or multipart/form-data
 * when files are given) that returns the reply body, and a download to a file. A request that
 * can't reach the server, or gets no reply body, throws NetWorkException.
 */
public final class HttpUtil2 {

    /**
     * Used for urlencoding, for the multipart headers and values, and for decoding every reply.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Timeouts are in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Uploads get longer to send and answer.
     */
    private static final int UPLOAD_READ_TIMEOUT = 120000;
    /**
     * Used for both the connect and the read timeout.
     */
    private static final int SHORT_TIMEOUT = 5000;

    private HttpUtil2() {
    }

    /**
     * Null params send an empty body.
     */
    public static String postRequest(String url, Map<String, String> params) throws NetWorkException {
        return toBody(post(url, params, null, CONNECT_TIMEOUT, READ_TIMEOUT));
    }

    /**
     * Sends the fields and, as parts named by their keys, the files as multipart/form-data.
     */
    public static String postRequest(String url, Map<String, String> params, Map<String, File> files) throws NetWorkException {
        return toBody(post(url, params, files, CONNECT_TIMEOUT, UPLOAD_READ_TIMEOUT));
    }

    public static String postRequestShortTime(String url, Map<String, String> params) throws NetWorkException {
        return toBody(post(url, params, null, SHORT_TIMEOUT, SHORT_TIMEOUT));
    }

    public static String postRequestShortTime(String url, Map<String, String> params, Map<String, File> files) throws NetWorkException {
        return toBody(post(url, params, files, SHORT_TIMEOUT, SHORT_TIMEOUT));
    }

    /**
     * Downloads url into localFilePath (its folder is made when missing).
     *
     * @return the number of bytes written, or -1 on any failure (no partial file is left)
     */
    public static int downFile(String url, String localFilePath) {
        HttpURLConnection conn = null;
        File file = new File(localFilePath);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // The reply stream is opened before the folder is made, so a failed request creates no
            // folder; a reply with an HTTP error status throws here.
            InputStream in = conn.getInputStream();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            int total = 0;
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            } finally {
                // These closes run before the return below, and before the catch on a failed
                // write.
                out.close();
                in.close();
            }
            return total;
        } catch (IOException e) {
            // Any IOException, from connecting, the reply status, making the file or writing it,
            // removes the file at localFilePath.
            file.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String toBody(HttpResult result) throws NetWorkException {
        // Only the error code decides failure; the body is passed on as set.
        if (result.getErrorCode() != HttpResult.ERROR_CODE_SUCCESS) {
            throw new NetWorkException();
        }
        return result.getResultString();
    }

    private static HttpResult post(String url, Map<String, String> params, Map<String, File> files,
                                   int connectTimeout, int readTimeout) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // An empty file map counts as no files and takes the urlencoded path.
            if (files != null && files.size() > 0) {
                writeMultipart(conn, params, files);
            } else {
                byte[] body = encodeForm(params).getBytes(CHARSET);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // The exact length lets the body be sent with a Content-Length instead of being
                // buffered by the connection.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // HttpURLConnection throws on an HTTP error status here, so a server error also ends
            // as the no-network code.
            result.setResultString(readAll(conn.getInputStream()));
        } catch (IOException e) {
            result.setErrorCode(HttpResult.ERROR_CODE_NO_NETWORK);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Pairs follow the map's order and a null value leaves its key with an empty value: {a="x y",
     * b=null} gives "a=x+y&b=".
     */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, Map<String, String> params,
                                       Map<String, File> files) throws IOException {
        // A random boundary of four dashes and 32 hex digits, so the part contents are unlikely to
        // contain it.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked mode sends the parts as they are written, so file sizes need not be known ahead
        // and the body is not held in memory.
        conn.setChunkedStreamingMode(8192);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                if (entry.getValue() != null) {
                    out.write(entry.getValue().getBytes(CHARSET));
                }
                out.write("\r\n".getBytes(CHARSET));
            }
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // The type is guessed from the file name's extension, with application/octet-stream
            // when none is known.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream")
                    + "\r\n\r\n").getBytes(CHARSET));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        // The boundary with two trailing dashes marks the end of the last part.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.close();
    }

    /**
     * Reads the whole reply into memory and decodes it as UTF-8, whatever charset the reply
     * declares.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bos.toString(CHARSET);
    }
}
