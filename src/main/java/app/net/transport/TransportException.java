/*
 * ClientException subclass for transport failures. SipcMessageCombiner.handleDisconnect reacts to
 * it by calling onTransferFailed on each waiting handler.
 */
package app.net.transport;

import net.im.client.ClientException;

/**
 * 网络异常
 */
public final class TransportException extends ClientException {

    /**
     * 发生网上异常
     */
    public TransportException() {}

    /**
     * 抛出网络异常
     * 
     * @param message
     */
    public TransportException(String message) {
        super(message);
    }

    /**
     * 抛出网络异常
     * 
     * @param cause
     */
    public TransportException(Throwable cause) {
        super(cause);
    }

}
