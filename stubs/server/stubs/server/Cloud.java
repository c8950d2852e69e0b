package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the file cloud (cloud.service.example; cloud.example serves the chat pictures back): each user's chat
 * backups and chat pictures, kept in memory.
 */
final class Cloud implements LocalServers.Host {

    private static final class Stored {
        final String name;
        final long lastModified;
        final byte[] content;

        Stored(String name, long lastModified, byte[] content) {
            this.name = name;
            this.lastModified = lastModified;
            this.content = content;
        }
    }

    private final Map<String, Map<String, Stored>> backups = new ConcurrentHashMap<>();

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length >= 3 && (parts[1].equals("xmap_backups") || parts[1].equals("xmap_pictures"))) {
            Map<String, Stored> files = backups.computeIfAbsent(parts[1] + "/" + parts[2], folder -> new ConcurrentHashMap<>());
            if (parts.length == 3 && request.method.equals("POST")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Stored s : files.values()) list.add(Map.of("name", s.name, "lastModified", s.lastModified));
                return LocalServers.Response.json(200, Map.of("fileInfo", Map.of("fileList", list)));
            }
            if (parts.length == 4 && request.method.equals("PUT")) {
                files.put(parts[3], new Stored(parts[3], System.currentTimeMillis(), firstPart(request)));
                return LocalServers.Response.json(200, Map.of("message", "Created"));
            }
            if (parts.length == 4 && request.method.equals("GET")) {
                Stored s = files.get(parts[3]);
                return s == null ? LocalServers.Response.json(404, Map.of("error", "no such backup"))
                        : new LocalServers.Response(200, "application/json", s.content);
            }
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }

    /** Keeps a file that the API stand-in was given (a profile picture) in the folder, as an upload here is kept. */
    void keep(String folder, String name, byte[] content) {
        backups.computeIfAbsent(folder, f -> new ConcurrentHashMap<>()).put(name, new Stored(name, System.currentTimeMillis(), content));
    }

    /** The content of a multipart body's first part (the uploaded file); a body that isn't multipart, whole. */
    static byte[] firstPart(LocalServers.Request request) {
        String type = request.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) return request.body;
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
