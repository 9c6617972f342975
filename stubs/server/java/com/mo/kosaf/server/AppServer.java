/*
 * Stand-in for the app's own servers (mo.sample.example, mstatic.sample.example, the studentaid
 * hosts and the waiting-queue server) and of the Xecure gateway and CA (GatewayEndpoints,
 * CaEndpoints), which can't be had here: a plain JVM HTTP server
 * (com.sun.net.httpserver) on 127.0.0.1. The app reaches it through the system property
 * kosaf.server (KosafConfig.serverUrl, which keeps each URL's path; the Xecure core stand-in
 * sends there what the page addresses to its gateway and CA). Each area's endpoints live in
 * their own Endpoints class, listed in ENDPOINTS; they keep what they are sent and answer from it.
 */
package com.mo.kosaf.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class AppServer {

    /** One area's endpoints: registers its paths on the server and keeps its own data. */
    public interface Endpoints {
        void register(AppServer server);
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request as sent: method, path, decoded query parameters, headers (lower-case names), body. */
    public record Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, and for a form-encoded body its fields too. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>(query);
            if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                params.putAll(decode(text()));
            }
            return params;
        }
    }

    public record Reply(int status, String contentType, byte[] body) {
        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return text(404, "not found");
        }
    }

    /** Every area's endpoints; add yours here (one line, your own file beside this one). */
    private static final List<Supplier<Endpoints>> ENDPOINTS = List.of(
            StartEndpoints::new,
            MainShellEndpoints::new,
            PinEndpoints::new,
            CertShareEndpoints::new,
            GatewayEndpoints::new,
            CaEndpoints::new);

    private static AppServer shared_;

    private final HttpServer http_;
    private final Map<String, Handler> exact_ = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes_ = new ConcurrentHashMap<>();
    private final Map<Class<?>, Endpoints> endpoints_ = new LinkedHashMap<>();
    private final List<String> requests_ = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server on 127.0.0.1 at port (0 takes a free one) with every area's endpoints. */
    public AppServer(int port) throws IOException {
        http_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http_.createContext("/", this::dispatch);
        http_.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "app-server");
            thread.setDaemon(true);
            return thread;
        }));
        for (Supplier<Endpoints> supplier : ENDPOINTS) {
            Endpoints endpoints = supplier.get();
            endpoints.register(this);
            endpoints_.put(endpoints.getClass(), endpoints);
        }
        http_.start();
    }

    /**
     * The one server of this JVM: on the port of the kosaf.server property when it is set, else on
     * a free port, which then becomes kosaf.server.
     */
    public static synchronized AppServer shared() throws IOException {
        if (shared_ == null) {
            String url = System.getProperty("kosaf.server");
            shared_ = new AppServer(url == null ? 0 : java.net.URI.create(url).getPort());
            System.setProperty("kosaf.server", shared_.url());
        }
        return shared_;
    }

    public String url() {
        return "http://127.0.0.1:" + http_.getAddress().getPort();
    }

    public void stop() {
        http_.stop(0);
    }

    /** Answers requests to exactly this path. */
    public void handle(String path, Handler handler) {
        exact_.put(path, handler);
    }

    /** Answers requests to every path under this prefix not answered exactly. */
    public void handlePrefix(String prefix, Handler handler) {
        prefixes_.put(prefix, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends Endpoints> T endpoints(Class<T> type) {
        return (T) endpoints_.get(type);
    }

    /** "METHOD path" of every request so far, in order. */
    public List<String> requests() {
        synchronized (requests_) {
            return new ArrayList<>(requests_);
        }
    }

    public static Map<String, String> decode(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The reply of the handler of request's path (the gateway hands the requests it opened here). */
    public Reply answer(Request request) throws Exception {
        Handler handler = find(request.path());
        return handler == null ? Reply.notFound() : handler.handle(request);
    }

    private Handler find(String path) {
        Handler handler = exact_.get(path);
        String best = "";
        for (String prefix : prefixes_.keySet()) {
            if (handler == null && path.startsWith(prefix) && prefix.length() > best.length()) best = prefix;
        }
        return handler != null ? handler : prefixes_.get(best);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            requests_.add(exchange.getRequestMethod() + " " + path);
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            Request request = new Request(exchange.getRequestMethod(), path,
                    decode(exchange.getRequestURI().getRawQuery()), headers, exchange.getRequestBody().readAllBytes());
            reply = answer(request);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Runs the server alone: port from the first argument, else from kosaf.server, else free. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("kosaf.server", "http://127.0.0.1:" + args[0]);
        System.out.println("app server stand-in at " + shared().url());
    }
}
