/*
 * Checked exception thrown by MessageHandler.send and onSending while data goes down a handler
 * chain.
 */
package net.im.client.chain;

import net.im.client.ClientException;

public final class ProtocolException extends ClientException {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
