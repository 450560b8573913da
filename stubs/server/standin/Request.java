package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in server (see StandInServer): one request as the handlers read it. Fields come
 * from the query string and from a form or multipart body, and are looked up case-insensitively,
 * as the original .ashx backend did. A missing field, "" and the text "null" all read as "".
 */
public class Request {
    /** A file part of a multipart body. */
    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        /** The file name's extension in lower case, without the dot ("" when it has none). */
        public String extension() {
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
    }

    public final String method;
    /** The URI path as sent, e.g. "/appservice/userservice.ashx". */
    public final String path;
    /** The raw body (also kept for multipart and form bodies). */
    public final byte[] body;
    private final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Upload> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.toLowerCase(Locale.ROOT).indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The field's value, "" when it is missing, empty or the text "null". */
    public String get(String name) {
        String value = fields.get(name);
        return value == null || "null".equals(value) ? "" : value;
    }

    public boolean has(String name) {
        return !get(name).isEmpty();
    }

    public int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public long getLong(String name, long otherwise) {
        try {
            return Long.parseLong(get(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The file part of that name, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    public String mode() {
        return get("mode");
    }

    @Override
    public String toString() {
        return method + " " + path + " " + fields.keySet() + (files.isEmpty() ? "" : " files " + files.keySet());
    }

    private void parseForm(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(name, value);
        }
    }

    /** Each part: headers, a blank line, the content, then CRLF and the next boundary. */
    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blankLine, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerParameter(headers, "name");
            String fileName = headerParameter(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Upload(fileName, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    /** Reads name="..." from the part's Content-Disposition header. */
    private static String headerParameter(String headers, String parameter) {
        Map<String, String> found = new HashMap<>();
        for (String piece : headers.split(";|\r\n")) {
            int eq = piece.indexOf('=');
            if (eq > 0) {
                found.put(piece.substring(0, eq).trim().toLowerCase(Locale.ROOT), piece.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        return found.get(parameter);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
