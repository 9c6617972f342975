/*
 * Stand-in for the app server's main-shell endpoints (part of AppServer, the app server stand-in): the drawer
 * menu (/mo/framework/menu.json and its fallback /framework/menu.json), the web bridge's uploads
 * (/bicns/native/fileupload/{type}/{path}/{name.ext}/{custNo} and /bicns/native/fileupload2/{type}/{path}/{custNo}/{name}/{ext})
 * and the image download (/file/img/download?path=&fileName=&ext=). A POST to menu.json publishes the menu both
 * addresses then serve; uploaded files are kept and the download serves them back.
 */
package com.mo.kosaf.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainShellEndpoints implements AppServer.Endpoints {

    private String menu = null;
    /** Stored uploads: "type/path/name.ext" to the bytes received. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void register(AppServer server) {
        server.handle("/mo/framework/menu.json", this::menu);
        server.handle("/framework/menu.json", this::menu);
        server.handlePrefix("/bicns/native/fileupload/", this::upload);
        server.handlePrefix("/bicns/native/fileupload2/", this::upload);
        server.handle("/file/img/download", this::download);
    }

    /** GET: the published menu ({"menus":[{name, title, depth, menus}, ...]}), 404 while none is; POST publishes one, an empty body withdraws it. */
    private synchronized AppServer.Reply menu(AppServer.Request request) {
        if (request.method().equals("POST")) menu = request.text().isEmpty() ? null : request.text();
        return menu == null ? AppServer.Reply.notFound() : AppServer.Reply.json(menu);
    }

    /** POST, body = the file's bytes: keeps the file and answers its stored name, original name, size and folder. */
    private AppServer.Reply upload(AppServer.Request request) {
        String[] segments = request.path().split("/");
        String name;
        String ext;
        if (segments[3].equals("fileupload2") && segments.length == 9) {
            name = decode(segments[7]);
            ext = decode(segments[8]);
        } else if (segments[3].equals("fileupload") && segments.length == 8) {
            String file = decode(segments[6]);
            int dot = file.lastIndexOf('.');
            name = dot < 0 ? file : file.substring(0, dot);
            ext = dot < 0 ? "" : file.substring(dot + 1);
        } else {
            return AppServer.Reply.text(400, "bad upload path");
        }
        if (!request.method().equals("POST") || request.body().length == 0) return AppServer.Reply.text(400, "no file");
        String folder = segments[4] + "/" + segments[5];
        String savedName = name + "_" + files.size();
        files.put(folder + "/" + savedName + "." + ext, request.body());
        return AppServer.Reply.json("{\"body\":{\"response\":{\"fileName\":\"" + savedName + "\",\"oriFileName\":\"" + name + "."
                + ext + "\",\"fileSize\":\"" + request.body().length + "\",\"fileSavePathNm\":\"" + folder + "\"}}}");
    }

    /** GET path, fileName, ext: the stored file, 404 when there is none. */
    private AppServer.Reply download(AppServer.Request request) {
        Map<String, String> query = request.query();
        String ext = query.getOrDefault("ext", "");
        byte[] body = files.get(query.get("path") + "/" + query.get("fileName") + "." + ext);
        if (body == null) return AppServer.Reply.notFound();
        return new AppServer.Reply(200, "image/" + ("jpg".equalsIgnoreCase(ext) ? "jpeg" : ext.toLowerCase()), body);
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }
}
