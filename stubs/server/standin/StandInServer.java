package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (http://im.vendor.example/appservice/*.ashx)
 * and for the IM cloud (its relay), which can't
 * be had. One plain HTTP server on loopback, holding in memory what the app posts and answering
 * from it; the app reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=port), so it keeps its own addresses.
 * <ul>
 * <li>POST /appservice/&lt;name&gt;.ashx goes to the Service class of that name (UserService,
 * CommonService, ImageUpload, ...), which answers by the form field "mode".</li>
 * <li>/relay/... is the IM relay (Relay).</li>
 * <li>Any other GET serves a file the server was sent, at the URL it handed out, or a page made
 * from what it stores (Store.pages).</li>
 * </ul>
 * Verification codes are printed on the console (they stand in for SMS and mail) and tests read
 * them with lastCode. Reference data comes from stubs/server/seed/seed.json (another folder with
 * -Dstandin.seed=DIR); the other files of that folder are served under seed/.
 */
public class StandInServer {
    /** The .ashx services, by class name (= the path's name); one not written yet is left out. */
    private static final String[] SERVICES = {"UserService", "CommonService", "ImageUpload", "GroupService",
            "FriendsService", "VcardService", "ActivityService", "OrganizationService",
            "OrganizationControlService", "SocialService", "ServiceProductService"};

    private final Store store;
    private final Relay relay;
    /** By lower-case path, e.g. "/appservice/userservice.ashx". */
    private final Map<String, Service> services = new HashMap<>();
    private HttpServer http;
    private ExecutorService threads;

    public StandInServer() throws Exception {
        File seedDir = new File(System.getProperty("standin.seed", "stubs/server/seed"));
        JsonObject seed = new JsonObject();
        Map<String, byte[]> seedFiles = new HashMap<>();
        File[] listed = seedDir.listFiles();
        for (File file : listed == null ? new File[0] : listed) {
            byte[] data = Files.readAllBytes(file.toPath());
            if (file.getName().equals("seed.json")) {
                seed = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            } else {
                seedFiles.put(file.getName(), data);
            }
        }
        if (listed == null) {
            System.out.println("stand-in server: no seed folder " + seedDir.getAbsolutePath() + ", no reference data");
        }
        store = new Store(seed, seedFiles);
        relay = new Relay(store);
        for (String name : SERVICES) {
            Class<?> type;
            try {
                type = Class.forName("standin." + name);
            } catch (ClassNotFoundException notWrittenYet) {
                continue;
            }
            services.put("/appservice/" + name.toLowerCase(Locale.ROOT) + ".ashx",
                    (Service) type.getConstructor(Store.class).newInstance(store));
        }
    }

    /** Starts a server on 127.0.0.1 at that port (0: a free one, see getPort). */
    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.threads = Executors.newCachedThreadPool();
        server.http.setExecutor(server.threads);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /** Whether the account is logged in at the IM relay. */
    public boolean online(String account) {
        synchronized (store) {
            return relay.online(account);
        }
    }

    /** The last verification code sent to a mobile number or e-mail address and not yet used. */
    public String lastCode(String address) {
        synchronized (store) {
            return store.lastCode(address);
        }
    }

    /** Runs the server on its own: java ... standin.StandInServer PORT */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + " (services " + server.services.keySet() + ")");
        System.out.println("run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = request.path.toLowerCase(Locale.ROOT);
            Service service = services.get(path);
            if (service != null || path.startsWith("/relay/")) {
                Object reply;
                if (service != null) {
                    synchronized (store) {
                        reply = service.answer(request);
                    }
                } else {
                    reply = relay.answer(request);
                }
                send(exchange, 200, "application/json; charset=utf-8", Reply.GSON.toJson(Reply.json(reply)));
            } else {
                byte[] data;
                synchronized (store) {
                    data = store.file(request.path.substring(1));
                    Object page = data == null && store.pages.containsKey(path) ? store.pages.get(path).answer(request) : null;
                    if (page != null) {
                        data = page.toString().getBytes(StandardCharsets.UTF_8);
                    }
                }
                if (data == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + request.path);
                } else {
                    send(exchange, 200, contentType(path), data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, "application/json; charset=utf-8", Reply.GSON.toJson(Reply.fail("Server error: " + e)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String contentType(String path) {
        if (path.startsWith("/download/")) {
            return "application/vnd.android.package-archive";
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".amr")) {
            return "audio/amr";
        } else if (path.endsWith(".aspx") || path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
