/*
 * Runs HttpUtil2's static post methods against an in-process HTTP server on the loopback
 * interface. The server stores the Content-Type header and body of the last request and always
 * answers a fixed JSON reply. startServer and stopServer wrap each test, so every test gets a
 * fresh server on a free port. The tests then decode what the server stored to check form
 * encoding, the multipart layout, and that a refused connection becomes a NetWorkException.
 */
package com.rj.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rj.framework.exception.NetWorkException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HttpUtil2 against a local server that answers with what it was sent.
 */
public class HttpUtil2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;
    /**
     * Written by the server's handler and read by the test after the post call has returned.
     */
    private String contentType;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/appservice/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            byte[] reply = "{\"success\":true}".getBytes("UTF-8");
            // Sends the exact reply length so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Built from the chosen port; the path falls under the "/appservice/" context.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/appservice/userservice.ashx";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostSendsTheFieldsUrlEncodedAndReturnsTheReply() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mode", "login");
        // The space, "&" and "=" must be escaped, and the non-ASCII name must survive UTF-8
        // encoding.
        params.put("account", "a b&c=d");
        params.put("name", "\u5f20\u4e09");

        String reply = HttpUtil2.postRequest(url, params);

        assertEquals("{\"success\":true}", reply);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> received = new HashMap<>();
        // Splitting on "&" and the first "=" works only if the client escaped those characters
        // inside values.
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Map equality ignores order, so the LinkedHashMap matches the HashMap built from the
        // body.
        assertEquals(params, received);
    }

    @Test
    public void postWithFilesSendsMultipartFieldsAndFileParts() throws Exception {
        File file = folder.newFile("head.jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<>();
        params.put("mode", "uploadhead");
        Map<String, File> files = new HashMap<>();
        files.put("file", file);

        HttpUtil2.postRequestShortTime(url, params, files);

        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // 9 is the length of "boundary=", so the rest of the header is the boundary itself.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mode\"\r\n"));
        assertTrue(body.contains("\r\n\r\nuploadhead\r\n--" + boundary));
        // The file part must carry its name, filename, image/jpeg type and raw bytes, followed by
        // the closing boundary.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"file\"; filename=\"head.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--" + boundary + "--"));
    }

    @Test
    public void unreachableServerThrowsNetWorkException() throws Exception {
        // With the server stopped the connection is refused, which the client must report as
        // NetWorkException.
        server.stop(0);
        try {
            HttpUtil2.postRequest(url, new HashMap<String, String>());
            fail("expected NetWorkException");
        } catch (NetWorkException expected) {
        }
    }

    /**
     * Reads until end of stream, in 4 KB chunks, into one array.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
