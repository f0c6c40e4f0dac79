/*
 * Turns a SipMessage into wire bytes: the start line, each header of a SipcMessage, a blank line,
 * then the UTF-8 body.
 */
package app.net.transport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.im.client.sipc.SipHeader;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipcMessage;

/**
 * Writes a message in the wire format described at SipcTransport; L is set from the body.
 */
public final class SipcEncoder {

    private SipcEncoder() {}

    public static byte[] encode(SipMessage message) {
        StringBuilder text = new StringBuilder(message.getStartLine()).append("\r\n");
        byte[] body = new byte[0];
        if (message instanceof SipcMessage) {
            SipcMessage msg = (SipcMessage) message;
            if (msg.getBody() != null) {
                body = msg.getBody().getContent().getBytes(StandardCharsets.UTF_8);
                // L counts UTF-8 bytes, not chars, because the parser takes exactly L bytes; a
                // body "é" gives L 2. The message's own header is changed.
                msg.setHeaderValue("L", Integer.toString(body.length));
            }
            ArrayList headers = msg.getHeaders();
            for (int i = 0; i < headers.size(); i++) {
                text.append(headers.get(i)).append("\r\n");
            }
        }
        // A message that is not a SipcMessage gets only its start line and the blank line.
        byte[] head = text.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }
}
