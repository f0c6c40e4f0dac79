/*
 * Adds bookkeeping for a sent request: how many responses it expects and how many have arrived,
 * the ResponseHandler they go to, and when it was written. The received count is synchronized and
 * sendTime is volatile, so other threads can read them safely.
 */
package net.im.client.sipc;

import net.im.client.core.ResponseHandler;

/**
 * A request the client sends; its responses go to its ResponseHandler.
 */
public class SipcRequest extends SipcMessage {

    /**
     * Defaults to one response. Callers that expect several set it before sending.
     */
    private int expectedResponses = 1;

    /**
     * Only changed through the synchronized increment method, so responses arriving on different
     * threads do not lose counts.
     */
    private int receivedResponses;

    private ResponseHandler responseHandler;

    /**
     * Volatile, so a thread checking for timeouts sees the latest write without holding a lock.
     */
    private volatile long sendTime;

    public SipcRequest(String method, String target) {
        super(method, target);
    }

    public final int getExpectedResponses() {
        return expectedResponses;
    }

    public final void setExpectedResponses(int expectedResponses) {
        this.expectedResponses = expectedResponses;
    }

    public final synchronized int getReceivedResponses() {
        return receivedResponses;
    }

    public final synchronized void incrementReceivedResponses() {
        receivedResponses++;
    }

    public final ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public final void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * @return when the request was written to the connection (ms), 0 before that
     */
    public final long getSendTime() {
        return sendTime;
    }

    public final void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
