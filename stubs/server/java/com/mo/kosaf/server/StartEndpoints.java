/*
 * Stand-in for the app server's start-up endpoints (part of AppServer, the app server stand-in):
 * the maintenance window (GET / of mo.studentaid.example), the published app version
 * (/mo/framework/version.json), FCM token registration (/bicns/insertFcmToken) and the Quavifen
 * waiting queue (/ts.wseq). A POST to / or to version.json stores what the clients then read.
 */
package com.mo.kosaf.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartEndpoints implements AppServer.Endpoints {

    /** Seconds an admitted entry stays without a sign of life, and a waiting one without a check. */
    static final long ACTIVE_SECONDS = 60, WAITING_SECONDS = 10;

    private String maintenance = "";
    private String version = null;
    private final Set<String> tokens = new LinkedHashSet<>();
    private final Map<String, Queue> queues = new LinkedHashMap<>();
    private final int defaultLimit = 50;

    @Override
    public void register(AppServer server) {
        server.handle("/", this::maintenance);
        server.handle("/mo/framework/version.json", this::version);
        server.handle("/bicns/insertFcmToken", this::insertFcmToken);
        server.handle("/ts.wseq", this::queue);
    }

    /** GET: the stored maintenance notice ({"content", "workingPeriod", "workingServer", "startDate", "endDate"}), or "" when none; POST stores one, an empty body clears it. */
    private synchronized AppServer.Reply maintenance(AppServer.Request request) {
        if (request.method().equals("POST")) maintenance = request.text();
        return AppServer.Reply.json(maintenance);
    }

    /** GET: {"android": the published version}, 404 while none is published; POST publishes (the same JSON), DELETE withdraws. */
    private synchronized AppServer.Reply version(AppServer.Request request) {
        if (request.method().equals("DELETE")) version = null;
        if (request.method().equals("POST")) {
            Matcher matcher = Pattern.compile("\"android\"\\s*:\\s*\"([^\"]*)\"").matcher(request.text());
            if (!matcher.find()) return AppServer.Reply.text(400, "no android version");
            version = matcher.group(1);
        }
        return version == null ? AppServer.Reply.notFound() : AppServer.Reply.json("{\"android\":\"" + version + "\"}");
    }

    /** POST {"param":{"token": URL-encoded token}}: keeps the token and answers how many are known. */
    private synchronized AppServer.Reply insertFcmToken(AppServer.Request request) {
        Matcher matcher = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"").matcher(request.text());
        if (!request.method().equals("POST") || !matcher.find()) return AppServer.Reply.text(400, "no token");
        String token = URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8);
        if (token.isEmpty()) return AppServer.Reply.json("{\"resultCode\":\"9999\",\"resultMsg\":\"empty token\"}");
        tokens.add(token);
        return AppServer.Reply.json("{\"resultCode\":\"0000\",\"count\":" + tokens.size() + "}");
    }

    /**
     * The waiting queue of each service/action (sid, aid): opcode getTicket admits at once while
     * fewer than the limit are admitted and nobody waits, else the ticket waits in line; chkEnter
     * admits the head of the line when a place is free; alive keeps an admitted entry; complete
     * gives it back; setLimit sets a queue's limit; setUse with use=N takes a queue out of use (every
     * client opcode is then answered 502, not used) and use=Y puts it back.
     * Answers "code=...&key=...&ttl=...&tps=...&nwait=...&nnext=...".
     */
    private synchronized AppServer.Reply queue(AppServer.Request request) {
        Map<String, String> params = request.params();
        String sid = params.getOrDefault("sid", ""), aid = params.getOrDefault("aid", "");
        Queue queue = queues.computeIfAbsent(sid + "/" + aid, k -> new Queue(defaultLimit));
        long now = System.currentTimeMillis();
        queue.expire(now);
        String key = params.getOrDefault("key", "");
        String opcode = params.getOrDefault("opcode", "");
        if (!queue.used && !opcode.startsWith("set")) return queueReply(502, key, queue);
        switch (opcode) {
            case "getTicket":
                key = UUID.randomUUID().toString();
                if (queue.waiting.isEmpty() && queue.active.size() < queue.limit) {
                    queue.admit(key, now);
                } else {
                    queue.waiting.put(key, now);
                }
                return queue.answer(key, now);
            case "chkEnter":
                if (!queue.waiting.containsKey(key) && !queue.active.containsKey(key)) return queueReply(500, key, queue);
                queue.waiting.computeIfPresent(key, (k, v) -> now);
                if (queue.waiting.containsKey(key) && queue.waiting.keySet().iterator().next().equals(key)
                        && queue.active.size() < queue.limit) {
                    queue.waiting.remove(key);
                    queue.admit(key, now);
                }
                return queue.answer(key, now);
            case "alive":
                if (!queue.active.containsKey(key)) return queueReply(500, key, queue);
                queue.active.put(key, now);
                return queueReply(200, key, queue);
            case "complete":
                queue.active.remove(key);
                queue.waiting.remove(key);
                return queueReply(200, key, queue);
            case "setLimit":
                queue.limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(defaultLimit)));
                return queueReply(200, "", queue);
            case "setUse":
                queue.used = !"N".equals(params.get("use"));
                return queueReply(200, "", queue);
            default:
                return queueReply(500, key, queue);
        }
    }

    private static AppServer.Reply queueReply(int code, String key, Queue queue) {
        return AppServer.Reply.text(200, "code=" + code + "&key=" + key + "&ttl=1&tps=" + queue.tps() + "&nwait=0&nnext=0");
    }

    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private static class Queue {
        int limit;
        boolean used = true;
        final LinkedHashMap<String, Long> active = new LinkedHashMap<>();
        final LinkedHashMap<String, Long> waiting = new LinkedHashMap<>();
        final List<Long> admissions = new ArrayList<>();

        Queue(int limit) {
            this.limit = limit;
        }

        void admit(String key, long now) {
            active.put(key, now);
            admissions.add(now);
        }

        void expire(long now) {
            active.values().removeIf(seen -> now - seen > ACTIVE_SECONDS * 1000);
            waiting.values().removeIf(seen -> now - seen > WAITING_SECONDS * 1000);
            admissions.removeIf(at -> now - at > 10_000);
        }

        /** Admissions per second over the last ten seconds. */
        float tps() {
            return admissions.size() / 10f;
        }

        AppServer.Reply answer(String key, long now) {
            if (active.containsKey(key)) return queueReply(200, key, this);
            int ahead = 0;
            for (Iterator<String> it = waiting.keySet().iterator(); it.hasNext() && !it.next().equals(key); ) ahead++;
            return AppServer.Reply.text(200, "code=201&key=" + key + "&ttl=1&tps=" + tps()
                    + "&nwait=" + ahead + "&nnext=" + (waiting.size() - ahead - 1));
        }
    }
}
