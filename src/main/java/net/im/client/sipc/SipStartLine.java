package net.im.client.sipc;

/**
 * A start line that comes without headers or body.
 */
public final class SipStartLine extends SipMessage {

    private final String line;

    public SipStartLine(String line) {
        this.line = line;
    }

    @Override
    public String getStartLine() {
        return line;
    }

    @Override
    public String toString() {
        return line;
    }
}
