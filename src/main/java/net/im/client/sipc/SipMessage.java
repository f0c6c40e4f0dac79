package net.im.client.sipc;

/**
 * Anything that travels on a SIP-C connection.
 */
public abstract class SipMessage {

    public abstract String getStartLine();
}
