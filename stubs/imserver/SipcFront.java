package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the IM service's SIP-C proxy (TCP), the server the app's SIP-C transport
 * (app.net.transport) connects to. It speaks the wire format described at
 * app.net.transport.SipcTransport and hands every request a client sends to a pluggable Handler,
 * which answers through the Session. Replies whose body is longer than FRAGMENT characters go out
 * as 188 fragments followed by the final response.
 */
public final class SipcFront {

    public static final int FRAGMENT = 1000;

    /** Answers the requests of one connection (called on that connection's thread). */
    public interface Handler {
        void onRequest(Session session, Msg request) throws IOException;

        /** The connection ended (either side closed it). */
        default void onClose(Session session) {}
    }

    /** One message as read from or written to the wire. */
    public static final class Msg {
        public String startLine;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public String body = "";

        public Msg(String startLine) {
            this.startLine = startLine;
        }

        public String method() {
            return startLine.substring(0, startLine.indexOf(' '));
        }

        public String header(String name) {
            return headers.get(name);
        }
    }

    /** One client connection; state holds what the handler keeps per connection (e.g. the login). */
    public final class Session {
        public final Map<String, Object> state = new HashMap<String, Object>();
        private final Socket socket;
        private final OutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Answers a request with its I and Q; a long body goes out in 188 fragments. */
        public void reply(Msg request, int code, String reason, String body) throws IOException {
            String rest = body == null ? "" : body;
            while (rest.length() > FRAGMENT) {
                send(response(request, 188, "Partial", rest.substring(0, FRAGMENT)));
                rest = rest.substring(FRAGMENT);
            }
            send(response(request, code, reason, rest));
        }

        public synchronized void send(Msg msg) throws IOException {
            byte[] body = msg.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder(msg.startLine).append("\r\n");
            for (Map.Entry<String, String> h : msg.headers.entrySet()) {
                if (!"L".equals(h.getKey())) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
            }
            head.append("L: ").append(body.length).append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }

        public void close() throws IOException {
            socket.close();
        }

        private Msg response(Msg request, int code, String reason, String body) {
            Msg msg = new Msg("SIP-C/4.0 " + code + " " + reason);
            msg.headers.put("I", request.header("I"));
            msg.headers.put("Q", request.header("Q"));
            msg.body = body;
            return msg;
        }
    }

    private final Handler handler;
    private ServerSocket server;

    public SipcFront(Handler handler) {
        this.handler = handler;
    }

    /** Listens on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "SipcFront-conn");
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "SipcFront");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            session = new Session(socket);
            InputStream in = socket.getInputStream();
            Msg msg;
            while ((msg = read(in)) != null) {
                handler.onRequest(session, msg);
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            if (session != null) {
                handler.onClose(session);
            }
        }
    }

    private static Msg read(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        int last4 = 0;
        while ((c = in.read()) != -1) {
            head.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0d0a0d0a) {
                byte[] b = head.toByteArray();
                String[] lines = new String(b, 0, b.length - 4, StandardCharsets.UTF_8).split("\r\n");
                Msg msg = new Msg(lines[0]);
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    msg.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
                int length = msg.headers.containsKey("L") ? Integer.parseInt(msg.headers.get("L")) : 0;
                byte[] body = new byte[length];
                for (int off = 0; off < length; ) {
                    int r = in.read(body, off, length - off);
                    if (r < 0) {
                        return null;
                    }
                    off += r;
                }
                msg.body = new String(body, StandardCharsets.UTF_8);
                return msg;
            }
        }
        return null;
    }
}
