package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the xSite bundle host (xsites.example): each bundle's manifest (its files and their last change, as
 * listed in xsites.tsv) and its files, from the xsites folder of stubs/server-data.
 */
final class Sites implements LocalServers.Host {

    private static final String PREFIX = "/bundle/";

    /** {bundle, relative path, last modified} of each file. */
    private final List<String[]> files;

    Sites() throws IOException {
        files = LocalServers.table("/xsites.tsv");
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) throws IOException {
        if (request.path.startsWith(PREFIX)) {
            String rest = request.path.substring(PREFIX.length());
            int slash = rest.indexOf('/');
            String bundle = slash < 0 ? rest : rest.substring(0, slash);
            String file = slash < 0 ? "" : rest.substring(slash + 1);
            if (file.equals("manifest") && request.method.equals("POST")) return manifest(bundle);
            for (String[] f : files) {
                if (f[0].equals(bundle) && f[1].equals(file)) {
                    try (InputStream in = Sites.class.getResourceAsStream("/xsites/" + bundle + "/" + file)) {
                        return new LocalServers.Response(200, "application/octet-stream", in.readAllBytes());
                    }
                }
            }
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }

    private LocalServers.Response manifest(String bundle) {
        StringBuilder xml = new StringBuilder("<xml bundleUrl=\"https://xsites.example" + PREFIX + bundle
                + "\" must-exit=\"false\">");
        for (String[] f : files) {
            if (f[0].equals(bundle)) {
                xml.append("<file relative-path=\"").append(f[1]).append("\" last-modified=\"").append(f[2]).append("\"/>");
            }
        }
        xml.append("</xml>");
        return new LocalServers.Response(200, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
