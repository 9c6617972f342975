/*
 * Stand-in for the app server's simple-login PIN endpoints (part of AppServer, the app server
 * stand-in). /bicns/add/pin registers the PIN typed on the secure keypad and answers the secValue
 * that stands for it; /bicns/check/pin checks a typed PIN against the PIN of a secValue (the new
 * PIN's confirmation, the current PIN before a change, and PIN login). The keypad's E2E data is
 * read as the keypad stand-in packs it (XKCoreWrapper): hex of the typed text XOR SHA-256(secToken).
 * FAIL_LIMIT wrong PINs in a row lock a secValue for LOCK_SECONDS (KosafConfig.PASSWORD_FAIL_TIME);
 * while it is locked every check fails.
 */
package com.mo.kosaf.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinEndpoints implements AppServer.Endpoints {

    static final int FAIL_LIMIT = 5;
    static final long LOCK_SECONDS = 5 * 60;

    private static final class Pin {
        final String pin;
        int fails;
        long lockedUntil;

        Pin(String pin) {
            this.pin = pin;
        }
    }

    private final Map<String, Pin> pins = new HashMap<>();

    @Override
    public void register(AppServer server) {
        server.handle("/bicns/add/pin", this::add);
        server.handle("/bicns/check/pin", this::check);
    }

    /** {"param":{keyPad, secToken, sessionId}}: a six-digit PIN is kept; succ with its secValue, else succ false with a URL-encoded message. */
    private synchronized AppServer.Reply add(AppServer.Request request) throws Exception {
        String pin = typed(request.text());
        if (pin == null || !pin.matches("[0-9]{6}")) {
            return reply("\"succ\":false,\"result\":\"" + URLEncoder.encode("인증 비밀번호는 숫자 6자리입니다.", StandardCharsets.UTF_8) + "\"");
        }
        String secValue = UUID.randomUUID().toString().replace("-", "");
        pins.put(secValue, new Pin(pin));
        return reply("\"succ\":true,\"result\":\"" + secValue + "\"");
    }

    /** {"param":{secValue, keyPad, secToken, sessionId}}: result true when the typed PIN is the secValue's PIN. */
    private synchronized AppServer.Reply check(AppServer.Request request) throws Exception {
        Pin stored = pins.get(field(request.text(), "secValue"));
        String pin = typed(request.text());
        boolean ok = false;
        if (stored != null && System.currentTimeMillis() >= stored.lockedUntil) {
            ok = stored.pin.equals(pin);
            if (ok) {
                stored.fails = 0;
            } else if (++stored.fails >= FAIL_LIMIT) {
                stored.fails = 0;
                stored.lockedUntil = System.currentTimeMillis() + LOCK_SECONDS * 1000;
            }
        }
        return reply("\"result\":" + ok);
    }

    /** The server's envelope: {"body": "{\"response\": \"{...}\"}"}, each level a JSON string. */
    private static AppServer.Reply reply(String fields) {
        return AppServer.Reply.json("{\"body\":" + quote("{\"response\":" + quote("{" + fields + "}") + "}") + "}");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The text typed on the keypad, from keyPad and secToken. */
    private static String typed(String json) throws Exception {
        String keyPad = field(json, "keyPad"), token = field(json, "secToken");
        if (keyPad == null || token == null || keyPad.length() % 2 != 0) return null;
        byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[keyPad.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (Integer.parseInt(keyPad.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
