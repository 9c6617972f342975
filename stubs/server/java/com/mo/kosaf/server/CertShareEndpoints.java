/*
 * Stand-in for the certificate-share server that XCSMobileDownload talks to (part of AppServer,
 * the app server stand-in; the real one can't be had). GET /xcs/code issues a 12-digit code; a
 * sender (the PC side) POSTs the certificate to /xcs/certificate?code=... as four Base64 lines
 * (certificate, key, KM certificate, KM key; an empty line for an absent part); a GET on the same
 * address hands them to the phone once, 404 before they were sent.
 */
package com.mo.kosaf.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertShareEndpoints implements AppServer.Endpoints {
    private final SecureRandom random = new SecureRandom();
    /** Issued codes to what was sent under them ("" until the sender posts). */
    final Map<String, String> sent = new ConcurrentHashMap<>();

    @Override
    public void register(AppServer server) {
        server.handle("/xcs/code", request -> {
            String code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
            sent.put(code, "");
            return AppServer.Reply.text(200, code);
        });
        server.handle("/xcs/certificate", this::certificate);
    }

    private AppServer.Reply certificate(AppServer.Request request) {
        String code = request.query().getOrDefault("code", "");
        if (!sent.containsKey(code)) {
            return AppServer.Reply.notFound();
        }
        if ("POST".equals(request.method())) {
            sent.put(code, request.text());
            return AppServer.Reply.text(200, "");
        }
        return sent.get(code).isEmpty() ? AppServer.Reply.notFound() : AppServer.Reply.text(200, sent.remove(code));
    }
}
