package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers (not the real ones): one HTTP proxy on this machine, at which the JVM's proxy
 * settings point the app's fixed host names. A CONNECT to a served host is answered here: the tunnel ends in TLS
 * under a certificate made at start (trusted through javax.net.ssl.trustStore), and each request in it goes to that
 * host's stand-in. Plain http requests go to the stand-in of the host they name.
 */
public final class LocalServers implements Closeable {

    /** One host's stand-in. */
    public interface Host {
        Response serve(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String target) {
            this.method = method;
            int q = target.indexOf('?');
            // Repeated slashes count as one, as web servers commonly merge them.
            this.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            if (q >= 0) query.putAll(form(target.substring(q + 1)));
        }

        /** The body, form-urlencoded. */
        public Map<String, String> form() {
            return form(new String(body, StandardCharsets.UTF_8));
        }

        /** The body, a JSON object. */
        public JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The parts of a multipart body, by name, as sent. */
        public Map<String, byte[]> parts() {
            String type = headers.getOrDefault("content-type", "");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Map<String, byte[]> parts = new LinkedHashMap<>();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = PART_NAME.matcher(part);
                if (head < 0 || !name.find() || name.start() > head) continue;
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            return parts;
        }

        /** The parts of a multipart body, by name, as text. */
        public Map<String, String> textParts() {
            Map<String, String> parts = new LinkedHashMap<>();
            parts().forEach((name, value) -> parts.put(name, new String(value, StandardCharsets.UTF_8)));
            return parts;
        }

        private static final java.util.regex.Pattern PART_NAME = java.util.regex.Pattern.compile("name=\"([^\"]*)\"");

        private static Map<String, String> form(String encoded) {
            Map<String, String> pairs = new LinkedHashMap<>();
            for (String pair : encoded.split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) pairs.put(decode(pair.substring(0, e)), decode(pair.substring(e + 1)));
            }
            return pairs;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** Sends the client on to the URL (a redirect's Location). */
        Response location(String url) {
            location = url;
            return this;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json", new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final String PASSWORD = "localservers";
    private static final String KEYS_DIR = "stubs.server.keys";
    private static final String[] HOSTS =
            {"tiles2.service.example", "id.service.example", "api.service.example", "cloud.service.example", "xsites.example",
             "discover.example", "identity.example", "auth.example", "auth.service.example", "api.example", "cloud.example"};
    /** The realtime, beam and push-token hosts (Realtime) and the call-signalling hosts on port 5467 (Signalling). */
    private static final String[] REALTIME_HOSTS = {"realtime.example", "beam-service.example", "rtm.service.example"};
    private static final String[] SIGNALLING_HOSTS =
            {"signal.service.example:5467", "calls-server.example:5467", "signal.example:5467"};

    private final Map<String, Host> hosts = new HashMap<>();
    private final Accounts accounts;
    private final Api api;
    private final Logins logins;
    private final Points points;
    private final Realtime realtime;
    private final Signalling signalling;
    private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-servers");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext tls;
    /** Connections before their first request and requests being answered, and when the last connection or request
     *  came or an answer went (System.nanoTime). */
    private final AtomicInteger serving = new AtomicInteger();
    private volatile long lastActivity = System.nanoTime();

    private LocalServers() throws Exception {
        accounts = new Accounts();
        points = new Points(accounts);
        Posts posts = new Posts(accounts);
        api = new Api(accounts, points, posts);
        logins = new Logins(accounts);
        Cloud cloud = new Cloud();
        Host[] stands = {new Geocoder(), new Identity(accounts), api, cloud, new Sites(),
                new Discover(points, posts), logins, logins, logins, api, cloud};
        for (int i = 0; i < HOSTS.length; i++) hosts.put(HOSTS[i], stands[i]);
        realtime = new Realtime(accounts);
        api.people.realtime = realtime;
        api.people.cloud = cloud;
        realtime.eventLocation = id -> {
            Points.Point event = points.byId(id);
            return event == null || event.start == null ? null : new double[] {event.lat(), event.lon()};
        };
        signalling = new Signalling(accounts, points);
        for (String host : REALTIME_HOSTS) hosts.put(host, realtime);
        for (String host : SIGNALLING_HOSTS) hosts.put(host, signalling);
        File keys = new File(trustServers(), "server.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
    }

    /**
     * Makes the servers' certificate, once a JVM, and has the JVM trust it; returns the folder of its key stores.
     * Run before the first client is built (a test run's listener does), every client of the JVM trusts the servers.
     */
    public static synchronized File trustServers() throws IOException, InterruptedException {
        String made = System.getProperty(KEYS_DIR);
        File dir = made != null ? new File(made) : Files.createTempDirectory("local-servers").toFile();
        File trustStore = new File(dir, "trust.p12");
        if (made == null) {
            File keys = new File(dir, "server.p12");
            File cert = new File(dir, "server.crt");
            keytool("-genkeypair", "-keystore", keys.getPath(), "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=local servers", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS) + ",dns:"
                    + String.join(",dns:", REALTIME_HOSTS) + ",dns:" + String.join(",dns:", SIGNALLING_HOSTS).replace(":5467", ""));
            keytool("-exportcert", "-keystore", keys.getPath(), "-alias", "server", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-keystore", trustStore.getPath(), "-alias", "server", "-file", cert.getPath());
            for (File f : new File[] {dir, keys, cert, trustStore}) f.deleteOnExit();
            System.setProperty(KEYS_DIR, dir.getPath());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return dir;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 5];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[] {"-storetype", "PKCS12", "-storepass", PASSWORD}, 0, command, args.length + 1, 4);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    /**
     * Starts the servers and points this JVM's proxy and trust settings at them.
     */
    public static LocalServers start() throws Exception {
        LocalServers servers = new LocalServers();
        servers.settings().forEach(System::setProperty);
        servers.pool.execute(servers::accept);
        return servers;
    }

    /** Gives a user a plan in a status (10 active, 20 suspended, 30 cancelled), as a payment would: for tests. */
    public void setPlan(String username, String plan, int status) {
        Accounts.User user = accounts.byName(username);
        user.plan = plan;
        user.planStatus = status;
        user.planCreated = java.time.Instant.now().toString();
    }

    /** Sets a user's balance, as earlier payments and charges would have left it: for tests. */
    public void setBalance(String username, double balance) {
        accounts.byName(username).balance = balance;
    }

    /** The realtime stand-in, whose API plays a chat's far side. */
    public Realtime realtime() {
        return realtime;
    }

    /** The sign-in page and e-mail login stand-in, which keeps the mails it would send. */
    public Logins logins() {
        return logins;
    }

    /** The call-signalling stand-in, which keeps the pushes a call would send. */
    public Signalling signalling() {
        return signalling;
    }

    /** Lets payments go through (true) or has them refused again (false, as at start): for tests. */
    public void acceptPayments(boolean accept) {
        api.cart.acceptPayments = accept;
    }

    /** Publishes a newer release of the app, which makes older builds out of date. */
    public void release(String version, int build) {
        api.releaseVersion = version;
        api.releaseBuild = build;
    }

    /** The impressions and the clicks counted at a point's tracking URLs: {impressions, clicks}. */
    public int[] tracked(String pointId) {
        Points.Point point = points.byId(pointId);
        return new int[] {point.impressions.get(), point.clicks.get()};
    }

    /** The rows of a tab-separated data file of stubs/server-data; blank lines and lines starting with # are skipped. */
    static List<String[]> table(String resource) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LocalServers.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** The JVM settings that send the app's requests here. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        String port = String.valueOf(proxy.getLocalPort());
        settings.put("https.proxyHost", "127.0.0.1");
        settings.put("https.proxyPort", port);
        settings.put("http.proxyHost", "127.0.0.1");
        settings.put("http.proxyPort", port);
        settings.put("javax.net.ssl.trustStore", System.getProperty("javax.net.ssl.trustStore"));
        settings.put("javax.net.ssl.trustStorePassword", PASSWORD);
        return settings;
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket socket = proxy.accept();
                open.add(socket);
                serving.incrementAndGet();
                lastActivity = System.nanoTime();
                // Taken just as close() ran: closed too, or a client would keep it for the servers started next.
                if (proxy.isClosed()) socket.close();
                pool.execute(() -> connection(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void connection(Socket socket) {
        boolean opening = true;
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String first = readLine(in);
            if (first == null) return;
            String[] parts = first.split(" ");
            if (parts[0].equals("CONNECT")) {
                readHeaders(in, new HashMap<>());
                // Hosts are named with their port unless it is the default one (443 here).
                String host = parts[1].toLowerCase(Locale.ROOT).replaceFirst(":443$", "");
                OutputStream out = s.getOutputStream();
                if (!hosts.containsKey(host)) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(s, host.replaceFirst(":\\d+$", ""), s.getPort(), true);
                tunnel.setUseClientMode(false);
                InputStream tin = new BufferedInputStream(tunnel.getInputStream());
                for (String line = readLine(tin); line != null; line = readLine(tin)) {
                    if (opening) {
                        opened();
                        opening = false;
                    }
                    exchange(host, line, tin, tunnel.getOutputStream());
                }
            } else {
                opened();
                opening = false;
                for (String line = first; line != null; line = readLine(in)) {
                    String[] request = line.split(" ");
                    URI uri = URI.create(request[1]);
                    String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                    String host = uri.getHost() + (uri.getPort() < 0 || uri.getPort() == 80 ? "" : ":" + uri.getPort());
                    exchange(host, request[0] + " " + target + " HTTP/1.1", in, s.getOutputStream());
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            if (opening) opened();
            open.remove(socket);
        }
    }

    /** A connection's first request has come, or it ended without one. */
    private void opened() {
        lastActivity = System.nanoTime();
        serving.decrementAndGet();
    }

    private void exchange(String host, String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        Request request = new Request(parts[0], parts[1]);
        readHeaders(in, request.headers);
        String length = request.headers.get("content-length");
        if (length != null) request.body = in.readNBytes(Integer.parseInt(length.trim()));
        Host stand = hosts.get(host);
        if (stand instanceof WebSocket.Endpoint && "websocket".equalsIgnoreCase(request.headers.get("upgrade"))) {
            WebSocket.serve(request, in, out, (WebSocket.Endpoint) stand);
            // The connection ends with the WebSocket.
            out.close();
            return;
        }
        serving.incrementAndGet();
        lastActivity = System.nanoTime();
        try {
            answer(stand, host, request, out);
        } finally {
            lastActivity = System.nanoTime();
            serving.decrementAndGet();
        }
    }

    private static void answer(Host stand, String host, Request request, OutputStream out) throws IOException {
        Response response;
        try {
            response = stand == null ? Response.json(502, Map.of("error", "no stand-in for " + host)) : stand.serve(request);
        } catch (RuntimeException e) {
            response = Response.json(500, Map.of("error", String.valueOf(e)));
        }
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                + (response.location == null ? "" : "Location: " + response.location + "\r\n")
                + "Content-Type: " + response.contentType + "\r\nContent-Length: " + response.body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        awaitQuiet();
        proxy.close();
        for (String key : new String[] {"https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort"}) {
            System.clearProperty(key);
        }
        // Kept-alive connections are closed too, so clients reconnect to the servers started next.
        for (Socket socket : open) socket.close();
        pool.shutdownNow();
    }

    /**
     * Waits (at most 3 s) until no connection awaits its first request, no request is being answered and none came
     * for 300 ms: the app's calls of a test's last moments are answered, and their results reach the app while that
     * test runs, not as the next test starts.
     */
    private void awaitQuiet() {
        long end = System.nanoTime() + 3_000_000_000L;
        while (System.nanoTime() < end && (serving.get() > 0 || System.nanoTime() - lastActivity < 300_000_000L)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The start command: runs the servers and prints the JVM settings that point the app at them. */
    public static void main(String[] args) throws Exception {
        LocalServers servers = start();
        servers.settings().forEach((key, value) -> System.out.println("-D" + key + "=" + value));
        Thread.currentThread().join();
    }
}
