// Stand-in for the certificate-share server that XCSMobileDownload talks to (the real one can't be had). GET
// /xcs/code issues a 12-digit code; a sender (the PC side) POSTs the certificate to /xcs/certificate?code=... as four
// Base64 lines (certificate, key, KM certificate, KM key; an empty line for an absent part); GET on the same address
// hands them to the phone once, 404 before they were sent.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertShareHandler implements HttpHandler {
    private final SecureRandom random = new SecureRandom();
    /** Issued codes to what was sent under them ("" until the sender posts). */
    final Map<String, String> sent = new ConcurrentHashMap<>();

    public static CertShareHandler register(HttpServer server) {
        CertShareHandler handler = new CertShareHandler();
        server.createContext("/xcs/", handler);
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String code = query != null && query.startsWith("code=") ? query.substring(5) : "";
        if (path.equals("/xcs/code")) {
            String issued = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
            sent.put(issued, "");
            send(exchange, 200, issued);
        } else if (path.equals("/xcs/certificate") && "POST".equals(exchange.getRequestMethod()) && sent.containsKey(code)) {
            sent.put(code, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "");
        } else if (path.equals("/xcs/certificate") && !sent.getOrDefault(code, "").isEmpty()) {
            send(exchange, 200, sent.remove(code));
        } else {
            send(exchange, 404, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
