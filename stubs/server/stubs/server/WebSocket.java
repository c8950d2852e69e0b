package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The server side of a WebSocket (RFC 6455) on a connection that LocalServers hands over after an upgrade request:
 * the opening handshake, text frames both ways (the client's masked, the server's not), pings answered with pongs,
 * and the closing handshake.
 */
public final class WebSocket {

    /** A stand-in that takes WebSocket connections besides requests; called on the connection's own thread. */
    public interface Endpoint {
        void opened(WebSocket socket, LocalServers.Request request);

        void received(WebSocket socket, String text);

        void closed(WebSocket socket);
    }

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final InputStream in;
    private final OutputStream out;
    private boolean closeSent;

    private WebSocket(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Answers the upgrade request, then reads frames for the endpoint until the connection closes. */
    static void serve(LocalServers.Request request, InputStream in, OutputStream out, Endpoint endpoint) throws IOException {
        String accept;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (request.headers.get("sec-websocket-key") + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1));
            accept = Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WebSocket socket = new WebSocket(in, out);
        endpoint.opened(socket, request);
        try {
            socket.read(endpoint);
        } finally {
            endpoint.closed(socket);
        }
    }

    /** Sends a text frame; false when the connection is closing or gone. */
    public boolean send(String text) {
        return frame(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the closing handshake with a status code (1000: normal closure). */
    public void close(int code) {
        frame(0x8, new byte[] {(byte) (code >> 8), (byte) code});
    }

    private void read(Endpoint endpoint) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int head = in.read();
            int second = in.read();
            if (head < 0 || second < 0) return;
            long length = second & 0x7f;
            int extra = length == 126 ? 2 : length == 127 ? 8 : 0;
            if (extra > 0) {
                length = 0;
                for (byte b : in.readNBytes(extra)) length = (length << 8) | (b & 0xff);
            }
            byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] payload = in.readNBytes((int) length);
            if (payload.length < length) return;
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            }
            int opcode = head & 0x0f;
            if (opcode == 0x8) {
                // The client's close is answered with the same code, after which the connection ends.
                frame(0x8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]);
                return;
            } else if (opcode == 0x9) {
                frame(0xA, payload);
            } else if (opcode <= 0x2) {
                // Text, binary and continuation frames; a message ends with the FIN bit.
                message.write(payload);
                if ((head & 0x80) != 0) {
                    endpoint.received(this, message.toString(StandardCharsets.UTF_8));
                    message.reset();
                }
            }
        }
    }

    private synchronized boolean frame(int opcode, byte[] payload) {
        if (closeSent) return false;
        closeSent = opcode == 0x8;
        try {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) payload.length >> shift) & 0xff);
            }
            out.write(payload);
            out.flush();
            return true;
        } catch (IOException gone) {
            return false;
        }
    }
}
