package com.quavifen.api;

/**
 * One answer of the queue server, sent as "code=201&key=...&ttl=2&tps=5.0&nwait=10&nnext=3".
 */
public class Response {
    private int code = 0;
    private String key = "";
    private int ttl = 0;
    private float tps = 0;
    private int nwait = 0;
    private int nnext = 0;

    static Response parse(String text) {
        Response response = new Response();
        for (String pair : text.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            switch (name) {
                case "code": response.code = Integer.parseInt(value); break;
                case "key": response.key = value; break;
                case "ttl": response.ttl = Integer.parseInt(value); break;
                case "tps": response.tps = Float.parseFloat(value); break;
                case "nwait": response.nwait = Integer.parseInt(value); break;
                case "nnext": response.nnext = Integer.parseInt(value); break;
                default: break;
            }
        }
        return response;
    }

    public int getCode() { return code; }
    public String getKey() { return key; }
    /** Seconds until the next check. */
    public int getTTL() { return ttl; }
    /** Entries the server lets in per second. */
    public float getTPS() { return tps; }
    public int getNwait() { return nwait; }
    public int getNnext() { return nnext; }

}
