/*
 * Stand-in for the Xecure gateway, the transport-encryption server in front of the web server that
 * the core's block encryption, sessions and file transfer talk to (part of AppServer, the app
 * server stand-in; the real one can't be had). The key exchange and formats are the stand-in's own:
 *   GET  /xgate/cert      the gateway's certificate (DER, Base64url; RSA 2048, self-signed, made at
 *                         first use);
 *   POST /xgate/session   body: the client's random AES-256 key encrypted to that certificate's key
 *                         (RSA-OAEP, SHA-256, Base64url); answers the session id.
 * Sealed data, both ways: "<id>$<Base64url(iv | AES-256-GCM ciphertext | tag)>", the id as
 * additional data. A request, sealed, reads "METHOD path\r\n" + header lines + "\r\n" + data:
 *   POST /xgate/request   body: a sealed request; the gateway opens it, hands it to the app server's
 *                         handler of its path (data as query for GET, else as body) and answers the
 *                         reply sealed;
 *   POST /xgate/upload    body: a sealed request, "\n", then iv | ciphertext | tag of "name\n" + the
 *                         file; keeps the file and answers "OK <name> <size>" sealed;
 *   POST /xgate/download  body: a sealed request whose data holds filename=...; answers that file as
 *                         iv | ciphertext | tag, 404 when there is none;
 *   POST /xgate/close     body: the session id; ends the session.
 * A sealed text that does not open answers 403. The gateway keeps what it opened (received()).
 */
package com.mo.kosaf.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class GatewayEndpoints implements AppServer.Endpoints {
    static final String NAME = "cn=Stand-in Gateway,o=Stand-in,c=KR";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppServer server;
    private KeyPair key;
    private byte[] certificate;
    private final Map<String, SecretKeySpec> sessions = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded files by name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** A request as opened: its session, method, path, headers (lower-case names) and data. */
    private record Opened(String session, String method, String path, Map<String, String> headers, byte[] data) {
        Map<String, String> query() {
            return AppServer.decode(new String(data, StandardCharsets.UTF_8));
        }
    }

    @Override
    public void register(AppServer server) {
        this.server = server;
        server.handle("/xgate/cert", request -> AppServer.Reply.text(200, Base64.getUrlEncoder().withoutPadding().encodeToString(certificate())));
        server.handle("/xgate/session", this::session);
        server.handle("/xgate/request", this::request);
        server.handle("/xgate/upload", this::upload);
        server.handle("/xgate/download", this::download);
        server.handle("/xgate/close", request -> {
            sessions.remove(request.text());
            return AppServer.Reply.text(200, "");
        });
    }

    /** Every request the gateway opened, as text, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private synchronized byte[] certificate() throws GeneralSecurityException {
        if (key == null) {
            key = CaEndpoints.newKey();
            certificate = CaEndpoints.certificate(NAME, key.getPrivate(), NAME, key.getPublic(), BigInteger.valueOf(RANDOM.nextInt(1 << 30) + 1L), 365L * 86400 * 1000);
        }
        return certificate;
    }

    private AppServer.Reply session(AppServer.Request request) throws GeneralSecurityException {
        certificate();
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, key.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] secret = rsa.doFinal(CaEndpoints.decode(request.text()));
        if (secret.length != 32) return AppServer.Reply.text(403, "bad session key");
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String session = HexFormat.of().formatHex(id);
        sessions.put(session, new SecretKeySpec(secret, "AES"));
        return AppServer.Reply.text(200, session);
    }

    private AppServer.Reply request(AppServer.Request request) throws Exception {
        Opened opened = open(request.text());
        if (opened == null) return AppServer.Reply.text(403, "not sealed for a session of this gateway");
        boolean get = opened.method().equals("GET");
        String[] path = opened.path().split("\\?", 2);
        Map<String, String> query = AppServer.decode(path.length > 1 ? path[1] : "");
        if (get) query.putAll(opened.query());
        AppServer.Reply reply = server.answer(new AppServer.Request(opened.method(), path[0], query, opened.headers(),
                get ? new byte[0] : opened.data()));
        return new AppServer.Reply(reply.status(), "text/plain", seal(opened.session(), reply.body()).getBytes(StandardCharsets.UTF_8));
    }

    private AppServer.Reply upload(AppServer.Request request) throws GeneralSecurityException {
        byte[] body = request.body();
        int line = indexOf(body, (byte) '\n');
        Opened opened = line < 0 ? null : open(new String(body, 0, line, StandardCharsets.UTF_8));
        byte[] file = opened == null ? null : crypt(Cipher.DECRYPT_MODE, opened.session(), Arrays.copyOfRange(body, line + 1, body.length));
        if (file == null) return AppServer.Reply.text(403, "not sealed for a session of this gateway");
        int end = Math.max(indexOf(file, (byte) '\n'), 0);
        String name = new String(file, 0, end, StandardCharsets.UTF_8);
        files.put(name, Arrays.copyOfRange(file, end + 1, file.length));
        return AppServer.Reply.text(200, seal(opened.session(), ("OK " + name + " " + (file.length - end - 1)).getBytes(StandardCharsets.UTF_8)));
    }

    private AppServer.Reply download(AppServer.Request request) throws GeneralSecurityException {
        Opened opened = open(request.text());
        if (opened == null) return AppServer.Reply.text(403, "not sealed for a session of this gateway");
        byte[] file = files.get(opened.query().getOrDefault("filename", ""));
        if (file == null) return AppServer.Reply.notFound();
        return new AppServer.Reply(200, "application/octet-stream", crypt(Cipher.ENCRYPT_MODE, opened.session(), file));
    }

    /** The sealed request opened and kept, or null when it does not open. */
    private Opened open(String sealed) throws GeneralSecurityException {
        int dollar = sealed.indexOf('$');
        byte[] plain;
        try {
            plain = dollar < 0 ? null : crypt(Cipher.DECRYPT_MODE, sealed.substring(0, dollar), CaEndpoints.decode(sealed.substring(dollar + 1).trim()));
        } catch (IllegalArgumentException e) {
            plain = null;
        }
        if (plain == null) return null;
        received.add(new String(plain, StandardCharsets.UTF_8));
        int blank = new String(plain, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
        int end = blank < 0 ? plain.length : blank;
        String[] lines = new String(plain, 0, end, StandardCharsets.UTF_8).split("\r?\n");
        String[] first = lines[0].split(" ", 2);
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
        }
        return new Opened(sealed.substring(0, dollar), first[0], first.length < 2 ? "/" : first[1], headers,
                Arrays.copyOfRange(plain, Math.min(end + 4, plain.length), plain.length));
    }

    private String seal(String session, byte[] plain) throws GeneralSecurityException {
        return session + "$" + Base64.getUrlEncoder().withoutPadding().encodeToString(crypt(Cipher.ENCRYPT_MODE, session, plain));
    }

    /** Encrypts to iv | ciphertext | tag, or opens that (null when it does not open or the session is unknown). */
    private byte[] crypt(int mode, String session, byte[] data) throws GeneralSecurityException {
        SecretKeySpec secret = sessions.get(session);
        if (secret == null || (mode == Cipher.DECRYPT_MODE && data.length < 28)) return null;
        byte[] iv = new byte[12];
        if (mode == Cipher.ENCRYPT_MODE) RANDOM.nextBytes(iv);
        else System.arraycopy(data, 0, iv, 0, 12);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(mode, secret, new GCMParameterSpec(128, iv));
        aes.updateAAD(session.getBytes(StandardCharsets.UTF_8));
        try {
            byte[] out = mode == Cipher.ENCRYPT_MODE ? aes.doFinal(data) : aes.doFinal(data, 12, data.length - 12);
            if (mode == Cipher.DECRYPT_MODE) return out;
            byte[] sealed = Arrays.copyOf(iv, 12 + out.length);
            System.arraycopy(out, 0, sealed, 12, out.length);
            return sealed;
        } catch (javax.crypto.AEADBadTagException e) {
            return null;
        }
    }

    private static int indexOf(byte[] data, byte b) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == b) return i;
        }
        return -1;
    }
}
