package net.im.client.core;

import net.im.client.sipc.SipcMessage;

/**
 * Receives what becomes of one request: each response, or exactly one of the failures.
 */
public interface ResponseHandler {

    void onResponse(SipcMessage response);

    /** No response came within the check-alive interval. */
    void onTimeout();

    /** The connection broke. */
    void onTransferFailed();

    void onException(Throwable cause);

    /** The client closed the connection. */
    void onClosed();
}
