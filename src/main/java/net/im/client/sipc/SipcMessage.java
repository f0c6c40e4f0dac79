package net.im.client.sipc;

import java.util.ArrayList;

/**
 * A SIP-C request (method and target) or response (status code and message) with headers and an
 * optional body. I is the call id, Q "&lt;sequence&gt; &lt;method&gt;", L the body length.
 */
public class SipcMessage extends SipMessage {

    public static final String VERSION = "SIP-C/4.0";

    private String method;

    private String target;

    private int statusCode;

    private String statusMessage;

    private final ArrayList headers = new ArrayList();

    private SipBody body;

    private SipcRequest request;

    public SipcMessage(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public SipcMessage(String method, String target) {
        this.method = method;
        this.target = target;
    }

    public final boolean isResponse() {
        return method == null;
    }

    public final String getMethod() {
        return method;
    }

    public final String getTarget() {
        return target;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public final String getStartLine() {
        return isResponse() ? VERSION + " " + statusCode + " " + statusMessage : method + " " + target + " " + VERSION;
    }

    public final SipHeader getHeader(String name) {
        for (int i = 0; i < headers.size(); i++) {
            SipHeader header = (SipHeader) headers.get(i);
            if (header.name.equals(name)) {
                return header;
            }
        }
        return null;
    }

    public final ArrayList getHeaders() {
        return headers;
    }

    public final void addHeader(SipHeader header) {
        headers.add(header);
    }

    public final void setHeaderValue(String name, String value) {
        SipHeader header = getHeader(name);
        if (header == null) {
            headers.add(new SipHeader(name, value));
        } else {
            header.value = value;
        }
    }

    public final SipBody getBody() {
        return body;
    }

    public final void setBody(SipBody body) {
        this.body = body;
    }

    /**
     * @return true if the message carries the I and Q headers that tie it to its request
     */
    public final boolean isValid() {
        return getHeader("I") != null && getHeader("Q") != null;
    }

    /**
     * @return the sequence number of Q; the fragments of one message share it
     */
    public final int getOrder() {
        String q = getHeader("Q").value.trim();
        int space = q.indexOf(' ');
        return Integer.parseInt(space < 0 ? q : q.substring(0, space));
    }

    /**
     * @return the call id (I)
     */
    public final String getLabel() {
        SipHeader header = getHeader("I");
        return header == null ? null : header.value;
    }

    public final SipcRequest getRequest() {
        return request;
    }

    public final void setRequest(SipcRequest request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return getStartLine() + " " + headers + (body == null ? "" : " " + body);
    }
}
