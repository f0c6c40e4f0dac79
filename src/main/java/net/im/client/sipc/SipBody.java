package net.im.client.sipc;

import java.nio.charset.StandardCharsets;

public final class SipBody {

    private final String content;

    public SipBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * @return the length in UTF-8 bytes, as the L header counts it
     */
    public int getLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public String toString() {
        return content;
    }
}
