// Stand-in for the push server (the app's WebSocket long connection) that delivers feedback replies, and for the
// web-page host ("about."); test code only.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push host ("push/") hands the WebSocket handshake on (307) to a small WebSocket server of its own
 * (RFC 6455: handshake, unmasked binary frames out, masked frames in, ping/close). Frames use the
 * client's layout: header lines "key=value", an empty line, then the payload.
 */
public final class FeedbackRoutes {
    private static final Map<StandInServer, Push> pushes = new HashMap<>();
    private static final Map<StandInServer, Map<String, String>> pages = new HashMap<>();

    private FeedbackRoutes() {
    }

    static void install(StandInServer s) {
        Push p;
        synchronized (pushes) {
            pushes.entrySet().removeIf(e -> {
                if (e.getKey().isRunning()) return false;
                e.getValue().close();
                return true;
            });
            try {
                p = new Push();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pushes.put(s, p);
            pages.keySet().removeIf(k -> !k.isRunning());
        }
        s.raw("push/", (r, ex) -> {
            ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + p.server.getLocalPort() + ex.getRequestURI());
            ex.sendResponseHeaders(307, -1);
            ex.close();
        });
        // web pages a test put, by their path under the host
        s.raw("about/", (r, ex) -> {
            String html;
            synchronized (pages) {
                html = pages.getOrDefault(s, new HashMap<>()).get(ex.getRequestURI().getPath().substring("/about/".length()));
            }
            byte[] out = (html == null ? "" : html).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(html == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** A page the about. host serves at path (e.g. "8009/terminal.html"). */
    public static void putPage(StandInServer s, String path, String html) {
        synchronized (pages) {
            pages.computeIfAbsent(s, k -> new HashMap<>()).put(path, html);
        }
    }

    private static Push push(StandInServer s) {
        synchronized (pushes) {
            return pushes.get(s);
        }
    }

    /** A support reply to user (as the feedback calls name it), announced on every open connection. */
    public static int pushReply(StandInServer s, String user, String content) {
        s.addReply(user, content);
        return push(s).send("mid=" + System.nanoTime() + "\n3=feedback\n\n");
    }

    /** Open connections. */
    public static int connections(StandInServer s) {
        return push(s).count();
    }

    /** Frames the clients sent, as text. */
    public static List<String> received(StandInServer s) {
        return push(s).received();
    }

    private static final class Push {
        final ServerSocket server;
        private final List<Socket> open = new ArrayList<>();
        private final List<String> received = new ArrayList<>();

        Push() throws IOException {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::accept, "standin-push");
            t.setDaemon(true);
            t.start();
        }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    Thread t = new Thread(() -> serve(c), "standin-push-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket c) {
            try {
                DataInputStream in = new DataInputStream(c.getInputStream());
                String key = null;
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                        key = line.substring(colon + 1).trim();
                    }
                }
                OutputStream out = c.getOutputStream();
                if (key == null) {
                    out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    c.close();
                    return;
                }
                byte[] sha = MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                synchronized (this) {
                    open.add(c);
                }
                readFrames(c, in);
            } catch (Exception e) {
                // connection gone
            } finally {
                synchronized (this) {
                    open.remove(c);
                }
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void readFrames(Socket c, DataInputStream in) throws IOException {
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    write(c, 0x88, payload);
                    return;
                } else if (opcode == 9) {
                    write(c, 0x8a, payload);
                } else if (opcode == 1 || opcode == 2) {
                    synchronized (this) {
                        received.add(new String(payload, StandardCharsets.UTF_8));
                    }
                }
            }
        }

        private static void write(Socket c, int head, byte[] payload) throws IOException {
            OutputStream out = c.getOutputStream();
            synchronized (c) {
                out.write(head);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                out.write(payload);
                out.flush();
            }
        }

        synchronized int send(String frame) {
            int sent = 0;
            for (Socket c : open) {
                try {
                    write(c, 0x82, frame.getBytes(StandardCharsets.UTF_8));
                    sent++;
                } catch (IOException ignored) {
                    // closed meanwhile
                }
            }
            return sent;
        }

        synchronized int count() {
            return open.size();
        }

        synchronized List<String> received() {
            return new ArrayList<>(received);
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            synchronized (this) {
                for (Socket c : open) {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int ch; (ch = in.read()) != '\n'; ) {
                if (ch < 0) throw new IOException("closed");
                if (ch != '\r') sb.append((char) ch);
            }
            return sb.toString();
        }
    }
}
