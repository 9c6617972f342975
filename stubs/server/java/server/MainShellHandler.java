// Stand-in for the app server's main-shell endpoints (the real server can't be had): the drawer menu (menu.json at
// both addresses the app tries), the image/file uploads of the web bridge (two path forms) and the image download.
// Uploaded files are kept in memory and the download serves them back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainShellHandler implements HttpHandler {
    /** The drawer menu the server publishes: top menus, each with up to four levels of sub-menus. */
    static final String MENU_JSON = """
            {"menus":[
             {"name":"","title":"장학금","depth":1,"menus":[
              {"name":"","title":"국가장학금","depth":2,"menus":[
               {"name":"MOSCNAApply_01M","title":"신청","depth":3,"menus":[]},
               {"name":"MOSCNAResult_01M","title":"결과 조회","depth":3,"menus":[]}]},
              {"name":"MOSCNotice_01M","title":"장학 안내","depth":2,"menus":[]}]},
             {"name":"","title":"학자금대출","depth":1,"menus":[
              {"name":"MOLNApply_01M","title":"대출 신청","depth":2,"menus":[]},
              {"name":"MOLNRepay_01M","title":"상환","depth":2,"menus":[]}]}]}
            """;

    /** Stored uploads: "type/path/name.ext" to the bytes received. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static MainShellHandler register(HttpServer server) {
        MainShellHandler handler = new MainShellHandler();
        for (String path : new String[] {"/mo/framework/menu.json", "/framework/menu.json", "/bicns/native/fileupload",
                "/bicns/native/fileupload2", "/file/img/download"}) {
            server.createContext(path, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        if (path.endsWith("/menu.json")) {
            send(exchange, 200, "application/json", MENU_JSON.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/bicns/native/fileupload2/") && segments.length == 9) {
            // /bicns/native/fileupload2/{type}/{path}/{custNo}/{name}/{ext}
            store(exchange, segments[4], segments[5], decode(segments[7]), decode(segments[8]));
        } else if (path.startsWith("/bicns/native/fileupload/") && segments.length == 8) {
            // /bicns/native/fileupload/{type}/{path}/{name.ext}/{custNo}
            String file = decode(segments[6]);
            int dot = file.lastIndexOf('.');
            store(exchange, segments[4], segments[5], dot < 0 ? file : file.substring(0, dot), dot < 0 ? "" : file.substring(dot + 1));
        } else if (path.equals("/file/img/download")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String ext = query.getOrDefault("ext", "");
            byte[] body = files.get(query.get("path") + "/" + query.get("fileName") + "." + ext);
            if (body == null) {
                send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/" + ("jpg".equalsIgnoreCase(ext) ? "jpeg" : ext.toLowerCase()), body);
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void store(HttpExchange exchange, String type, String dir, String name, String ext) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String savePath = type + "/" + dir;
        String savedName = name + "_" + files.size();
        files.put(savePath + "/" + savedName + "." + ext, body);
        String reply = "{\"body\":{\"response\":{\"fileName\":\"" + savedName + "\",\"oriFileName\":\"" + name + "." + ext
                + "\",\"fileSize\":\"" + body.length + "\",\"fileSavePathNm\":\"" + savePath + "\"}}}";
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
