package net.im.client.chain;

import net.im.client.ClientException;

/**
 * One link of a handler chain. The lowest handler talks to the connection; received data goes up
 * through onReceived (null swallows it), sent data goes down through onSending.
 */
public abstract class MessageHandler implements Processor {

    private MessageHandler upper;

    private MessageHandler lower;

    /**
     * Puts a handler above this one.
     * 
     * @return the handler put above, so that a chain reads bottom.link(a).link(b)
     */
    public final MessageHandler link(MessageHandler upper) {
        this.upper = upper;
        upper.lower = this;
        return upper;
    }

    public final MessageHandler getUpper() {
        return upper;
    }

    protected Object onReceived(Object data) {
        return data;
    }

    protected Object onSending(Object data) throws ProtocolException {
        return data;
    }

    @Override
    public void handleData(Object data) {
        Object out = onReceived(data);
        if (out != null) {
            passUp(out);
        }
    }

    /**
     * Hands data to the handler above.
     */
    protected final void passUp(Object data) {
        if (upper != null) {
            upper.handleData(data);
        }
    }

    /**
     * Sends data down from this handler.
     */
    public void send(Object data) throws ProtocolException {
        Object out = onSending(data);
        if (out != null && lower != null) {
            lower.send(out);
        }
    }

    /**
     * Called when the connection is gone: a TransportException when it broke, null when it was
     * closed on purpose.
     */
    public void handleDisconnect(ClientException exception) {}

    /**
     * Tells this handler and every handler above it that the connection is gone.
     */
    public void raiseException(ClientException exception) {
        handleDisconnect(exception);
        if (upper != null) {
            upper.raiseException(exception);
        }
    }

    @Override
    public void start() {}

    @Override
    public void stop() {}
}
