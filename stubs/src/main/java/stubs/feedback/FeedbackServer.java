/*
 * Stand-in for the in-app feedback SDK's server, which can't be had here. One HTTP server on
 * 127.0.0.1 answers the SDK's endpoints, the paths under /api/sdk/v3 (the base the
 * feedback_server_url resource names, that com.instabug.library.network.NetworkManager sends to),
 * through a plain router: each route is a method and a path whose {name} segments match any one
 * segment, handed to a handler that answers from state kept in memory. Routes: GET
 * /users/attributes (UserAttributes); GET /surveys, POST /surveys/responses, GET /store/apps/details
 * (Surveys); GET /announcements, POST /announcements/responses, GET /assets/{name} (Announcements);
 * GET /feature_reqs, GET /feature_reqs/{id}, POST /feature_reqs/{id}/vote (FeatureRequests).
 * A reply's body is written as JSON, or as is when it is bytes. Runs start it with `main` (port
 * 8473 by default, the one feedback_server_url names); tests start it on a free port and point
 * NetworkManager.baseUrl at apiUrl().
 */
package stubs.feedback;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class FeedbackServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8473;
    public static final String API_PATH = "/api/sdk/v3";

    /** A request as a handler sees it: query parameters and the route's {name} segments decoded. */
    public static final class Call {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> path;
        public final Headers headers;
        public final String body;

        Call(String method, Map<String, String> query, Map<String, String> path, Headers headers, String body) {
            this.method = method;
            this.query = query;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /** An answer: status, headers and a body written as JSON, or as is when it is a byte[] (none when null). */
    public static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public static Reply error(int status, String message) {
            return new Reply(status, Collections.singletonMap("error", message));
        }
    }

    public interface Handler {
        Reply answer(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }
    }

    public final UserAttributes userAttributes = new UserAttributes();
    public final FeatureRequests featureRequests = new FeatureRequests();
    public final Surveys surveys = new Surveys();
    public final Announcements announcements = new Announcements();

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Gson gson = new Gson();

    public FeedbackServer(int port) throws IOException {
        route("GET", "/users/attributes", userAttributes::answer);
        route("GET", "/feature_reqs", featureRequests::list);
        route("GET", "/feature_reqs/{id}", featureRequests::get);
        route("POST", "/feature_reqs/{id}/vote", featureRequests::vote);
        route("GET", "/surveys", surveys::list);
        route("POST", "/surveys/responses", surveys::respond);
        route("GET", "/store/apps/details", surveys::storePage);
        route("GET", "/announcements", announcements::list);
        route("POST", "/announcements/responses", announcements::respond);
        route("GET", "/assets/{name}", announcements::asset);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feedback-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static FeedbackServer start() throws IOException {
        return new FeedbackServer(0);
    }

    public static void main(String[] args) throws Exception {
        FeedbackServer s = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("feedback stand-in on " + s.apiUrl());
        Thread.currentThread().join();
    }

    /** The SDK's base address on this server. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    /** Adds an endpoint: method and path under API_PATH, e.g. ("GET", "/feature_reqs/{id}", handler). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, split(path), handler));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e);
        }
        boolean raw = reply.body instanceof byte[];
        byte[] bytes = reply.body == null ? null : raw ? (byte[]) reply.body : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        reply.headers.forEach(ex.getResponseHeaders()::add);
        if (bytes != null && !raw) {
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(reply.status, bytes == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        if (!raw.startsWith(API_PATH + "/")) {
            return Reply.error(404, "no such resource");
        }
        String[] segments = split(raw.substring(API_PATH.length()));
        for (Route route : routes) {
            Map<String, String> path = match(route, ex.getRequestMethod(), segments);
            if (path != null) {
                return route.handler.answer(new Call(ex.getRequestMethod(), parseQuery(ex.getRequestURI().getRawQuery()),
                    path, ex.getRequestHeaders(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return Reply.error(404, "no such resource");
    }

    private static Map<String, String> match(Route route, String method, String[] segments) throws IOException {
        if (!route.method.equals(method) || route.segments.length != segments.length) {
            return null;
        }
        Map<String, String> path = new LinkedHashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String want = route.segments[i];
            String got = URLDecoder.decode(segments[i], "UTF-8");
            if (want.startsWith("{") && want.endsWith("}")) {
                path.put(want.substring(1, want.length() - 1), got);
            } else if (!want.equals(got)) {
                return null;
            }
        }
        return path;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

}
