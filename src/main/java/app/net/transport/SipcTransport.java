package app.net.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import net.im.client.ClientException;
import net.im.client.chain.MessageHandler;
import net.im.client.chain.ProtocolException;
import net.im.client.sipc.SipBody;
import net.im.client.sipc.SipHeader;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipStartLine;
import net.im.client.sipc.SipcMessage;
import net.im.client.sipc.SipcRequest;

/**
 * Bottom of the chain on one TCP connection: parses what the SocketReader reads and writes what
 * is sent.
 * <p>
 * Wire format (UTF-8), one message after another:
 * <pre>
 * request:  METHOD target SIP-C/4.0\r\n      response: SIP-C/4.0 code reason\r\n
 * headers:  Name: value\r\n ...  then  \r\n  then exactly L bytes of body (no L: no body)
 * I call id, Q "sequence METHOD": a response repeats its request's I and Q. A long response comes
 * as "SIP-C/4.0 188 Partial" fragments with the same I and Q, each with a part of the body, and
 * ends with the fragment carrying the final code and the last part. The server's own requests use
 * their own I values. A start line with no header is a bare SipStartLine.
 * </pre>
 */
public final class SipcTransport extends SipcTransportBase {

    private final Socket socket;

    private final ServerAddress address;

    private final OutputStream out;

    private final AtomicBoolean closed = new AtomicBoolean();

    private byte[] buffer = new byte[8192];

    private int length;

    SipcTransport(Socket socket, ServerAddress address) throws IOException {
        this.socket = socket;
        this.address = address;
        this.out = socket.getOutputStream();
    }

    public ServerAddress getAddress() {
        return address;
    }

    /**
     * Sends a message through the whole chain; a SipcRequest's responses or failure reach its
     * ResponseHandler.
     */
    public void sendMessage(SipMessage message) throws ProtocolException {
        MessageHandler top = this;
        while (top.getUpper() != null) {
            top = top.getUpper();
        }
        top.send(message);
    }

    @Override
    public void onConnect() {
        try {
            new SocketReader(socket.getInputStream(), this).start();
        } catch (IOException e) {
            raiseException(new TransportException(e));
            return;
        }
        for (MessageHandler h = getUpper(); h != null; h = h.getUpper()) {
            h.start();
        }
    }

    @Override
    public void onDisconnect() {
        raiseException(null);
    }

    /**
     * Closes the socket and tells the chain, once.
     */
    @Override
    public void raiseException(ClientException exception) {
        if (closed.compareAndSet(false, true)) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            super.raiseException(exception);
        }
    }

    @Override
    protected Object onSending(Object data) throws ProtocolException {
        if (data instanceof SipcRequest) {
            ((SipcRequest) data).setSendTime(System.currentTimeMillis());
        }
        try {
            synchronized (out) {
                out.write(SipcEncoder.encode((SipMessage) data));
                out.flush();
            }
        } catch (IOException e) {
            raiseException(new TransportException(e));
        }
        return null;
    }

    @Override
    protected void receive(byte[] data, int len) throws TransportException {
        if (length + len > buffer.length) {
            byte[] bigger = new byte[Math.max(buffer.length * 2, length + len)];
            System.arraycopy(buffer, 0, bigger, 0, length);
            buffer = bigger;
        }
        System.arraycopy(data, 0, buffer, length, len);
        length += len;
        SipMessage message;
        while ((message = parse()) != null) {
            passUp(message);
        }
    }

    /**
     * @return the next whole message in the buffer (removed from it), or null if none is complete
     */
    private SipMessage parse() throws TransportException {
        int end = -1;
        for (int i = 0; i + 3 < length; i++) {
            if (buffer[i] == '\r' && buffer[i + 1] == '\n' && buffer[i + 2] == '\r' && buffer[i + 3] == '\n') {
                end = i;
                break;
            }
        }
        if (end < 0) {
            return null;
        }
        String[] lines = new String(buffer, 0, end, StandardCharsets.UTF_8).split("\r\n");
        SipMessage message;
        int bodyLength = 0;
        if (lines.length == 1) {
            message = new SipStartLine(lines[0]);
        } else {
            SipcMessage msg = startLine(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0) {
                    throw new TransportException("bad header: " + lines[i]);
                }
                msg.addHeader(new SipHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
            }
            if (msg.getHeader("L") != null) {
                try {
                    bodyLength = Integer.parseInt(msg.getHeader("L").value);
                } catch (NumberFormatException e) {
                    throw new TransportException("bad L: " + msg.getHeader("L").value);
                }
            }
            if (length < end + 4 + bodyLength) {
                return null;
            }
            if (msg.getHeader("L") != null) {
                msg.setBody(new SipBody(new String(buffer, end + 4, bodyLength, StandardCharsets.UTF_8)));
            }
            message = msg;
        }
        int used = end + 4 + bodyLength;
        System.arraycopy(buffer, used, buffer, 0, length - used);
        length -= used;
        return message;
    }

    private static SipcMessage startLine(String line) throws TransportException {
        String[] parts = line.split(" ", 3);
        if (parts.length == 3) {
            if (parts[0].startsWith("SIP-C/")) {
                try {
                    return new SipcMessage(Integer.parseInt(parts[1]), parts[2]);
                } catch (NumberFormatException e) {
                    // not a status code
                }
            } else if (parts[2].startsWith("SIP-C/")) {
                return new SipcMessage(parts[0], parts[1]);
            }
        }
        throw new TransportException("bad start line: " + line);
    }
}
