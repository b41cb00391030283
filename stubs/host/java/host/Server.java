/*
 * Stand-in for the app's servers, which can't be had here: the configuration service, the entity
 * delivery service, the entitlement and sign-in (AMAS) services, the logging service, the preflight
 * permissions service, the content file server and a dev server's article list (articles.json).
 * One local HTTP server (JDK com.sun.net.httpserver) on port 18080, which
 * res/raw/application_settings.xml points the app at.
 * It keeps the sample publication of stubs/host/publication/ in memory (Delivery, Entitlements)
 * and serves the files under stubs/host/publication/static/ at the same path from the URL root.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class Server {

    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT;

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The path and query as sent. */
        public final String uri;

        Request(String method, String uri, Map<String, String> headers, String body) {
            this.method = method;
            this.uri = uri;
            int q = uri.indexOf('?');
            this.path = q < 0 ? uri : uri.substring(0, q);
            this.query = parseQuery(q < 0 ? null : uri.substring(q + 1));
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query);
        }
    }

    /** An answer: status, content type, body, extra headers. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Answer status(int status) {
            return new Answer(status, "text/plain", String.valueOf(status));
        }
    }

    private static Server _instance;

    private final File _root;
    private final HttpServer _http;
    private final List<Request> _requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> _logged = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> _replaced = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<Integer>> _held = new ConcurrentHashMap<>();
    private volatile Delivery _delivery;
    private volatile Entitlements _entitlements;

    private Server(File root) throws IOException {
        _root = root;
        load();
        _http = bind();
        _http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "host-server");
            t.setDaemon(true);
            return t;
        }));
        _http.createContext("/", this::handle);
        _http.start();
    }

    /**
     * Binds the port, waiting up to five minutes while another test JVM on this machine holds it (the tests of
     * several checkouts share the one address the app's settings name).
     */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
            } catch (java.net.BindException e) {
                if (attempt >= 600) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized Server start() {
        if (_instance == null) {
            try {
                _instance = new Server(findRoot());
            } catch (IOException e) {
                throw new IllegalStateException("Could not start the local server on port " + PORT, e);
            }
        }
        return _instance;
    }

    private static File findRoot() {
        File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        return new File(dir, "stubs/host/publication");
    }

    private void load() throws IOException {
        _delivery = new Delivery(new File(_root, "delivery.json"), new File(_root, "static"));
        _entitlements = new Entitlements(new File(_root, "entitlement.json"));
    }

    // #region test-facing methods

    /** Reloads the sample data from its files and forgets what was recorded or replaced. */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        _requests.clear();
        _logged.clear();
        _replaced.clear();
    }

    /**
     * Publishes a newer version of an entity ("view", "article", "banner", "layout", "cardTemplate",
     * "publication"): change gets a copy of its latest data (e.g. a view's "elements" list of
     * "type/name" references) and the copy becomes the next version.
     */
    public void publish(String type, String name, Consumer<ObjectNode> change) {
        _delivery.publish(type, name, change);
    }

    /**
     * Serves these bytes at path (from the URL root, e.g. /articles/html/index.html) instead of the file, or
     * instead of the entitlement service's answer (e.g. /entitlement/GetPreviews).
     */
    public void replaceFile(String path, byte[] content) {
        _replaced.put(path, content);
    }

    /** Holds the requests for path (from the URL root) until release(path, status). */
    public void hold(String path) {
        _held.put(path, new CompletableFuture<>());
    }

    /**
     * Answers the held requests for path: status 0 serves the file, another status answers that status. Until a request
     * has taken this answer, the next one to come gets it.
     */
    public void release(String path, int status) {
        _held.get(path).complete(status);
    }

    /** Every request received so far, in order. */
    public List<Request> requests() {
        return Collections.unmodifiableList(_requests);
    }

    /** The requests whose path starts with prefix. */
    public List<Request> requests(String prefix) {
        List<Request> found = new ArrayList<>();
        for (Request r : _requests) {
            if (r.path.startsWith(prefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The query parameters of each event sent to the logging service. */
    public List<Map<String, String>> logged() {
        return Collections.unmodifiableList(_logged);
    }

    /** The entitlement service's state (accounts, receipts, previews). */
    public Entitlements entitlements() {
        return _entitlements;
    }

    // #endregion

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            _requests.add(request);
            Answer answer;
            try {
                answer = route(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new Answer(500, "text/plain", String.valueOf(e));
            }
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            boolean head = "HEAD".equals(request.method);
            exchange.sendResponseHeaders(answer.status, head ? -1 : (answer.body.length == 0 ? -1 : answer.body.length));
            if (!head && answer.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), headers,
                body.toString(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
        return query;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Answer route(Request request) throws IOException {
        String path = request.path;
        if (path.equals("/configuration/1")) {
            return configuration(request);
        } else if (path.startsWith("/publication/")) {
            return _delivery.answer(request, _entitlements);
        } else if (path.startsWith("/entitlement/") || path.startsWith("/amas/")) {
            // a replaced or held call is answered like a file, so a test can give a broken or failing answer
            return _replaced.containsKey(path) || _held.containsKey(path) ? file(request) : _entitlements.answer(request);
        } else if (path.equals("/articles/articles.json")) {
            return _delivery.articlesJson();
        } else if (path.equals("/logging/logClientEvent")) {
            _logged.add(request.query);
            return new Answer(200, "text/plain", "");
        }
        return file(request);
    }

    /** Configuration service: every endpoint points back at this server. */
    private static Answer configuration(Request request) {
        if (!"viewer".equals(request.query.get("role"))) {
            return Answer.status(400);
        }
        String xml = "<result><endpoints>"
                + "<edge>" + BASE + "</edge>"
                + "<preview_edge>" + BASE + "</preview_edge>"
                + "<entitlement>" + BASE + "/entitlement</entitlement>"
                + "<logging>" + BASE + "/logging</logging>"
                + "<amas>" + BASE + "/amas</amas>"
                + "</endpoints></result>";
        return new Answer(200, "application/xml", xml);
    }

    /**
     * A file under static/ at the same path, or its replacement; a held request waits for its
     * release. "Range: bytes=n-" (or n-m) is answered with 206 and that part. The manifest of a
     * protected article needs a ticket that the entitlement service issued for one of the
     * article's products.
     */
    private Answer file(Request request) throws IOException {
        String path = decode(request.path);
        if (path.contains("..")) {
            return Answer.status(403);
        }
        if (!_delivery.mayRead(path, request, _entitlements)) {
            return Answer.status(403);
        }
        CompletableFuture<Integer> held = _held.get(path);
        if (held != null) {
            int status = held.join();
            _held.remove(path, held);
            if (status != 0) {
                return Answer.status(status);
            }
        }
        byte[] content = _replaced.get(path);
        if (content == null) {
            File file = new File(_delivery.staticRoot(), path);
            if (file.isDirectory()) {
                // an article's content URL answers its manifest.json; another folder its index page
                file = new File(file, new File(file, "manifest.json").isFile() ? "manifest.json" : "index.html");
            }
            if (!file.isFile()) {
                return Answer.status(404);
            }
            content = Files.readAllBytes(file.toPath());
        }
        String type = contentType(path);
        String range = request.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0].trim());
            int to = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Integer.parseInt(bounds[1].trim()) : content.length - 1;
            if (from < content.length) {
                to = Math.min(to, content.length - 1);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(content, from, part, 0, part.length);
                Answer answer = new Answer(206, type, part);
                answer.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                return answer;
            }
            // a range past the end is ignored: the whole file follows (RFC 7233 allows it)
        }
        Answer answer = new Answer(200, type, content);
        answer.headers.put("Accept-Ranges", "bytes");
        return answer;
    }

    private String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith("/") && new File(_delivery.staticRoot(), path + "manifest.json").isFile()) {
            return "application/json";
        } else if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith("/")) {
            return "text/html";
        } else if (name.endsWith(".xml")) {
            return "application/xml";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".pdf")) {
            return "application/pdf";
        } else if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".css")) {
            return "text/css";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }
}
