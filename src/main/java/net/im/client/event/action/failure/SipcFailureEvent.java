/*
 * Failure event that keeps the SIPC response behind it; toString shows the failure type, the
 * response's status code and message, and the FAILURE event type.
 */
package net.im.client.event.action.failure;

import net.im.client.event.ActionEventType;
import net.im.client.event.action.FailureEvent;
import net.im.client.event.action.FailureType;
import net.im.client.sipc.SipcMessage;

public final class SipcFailureEvent extends FailureEvent {

    /**
     * @uml.property name="response"
     */
    private SipcMessage response;

    public SipcFailureEvent(FailureType failureType, SipcMessage response) {
        super(failureType);
        this.response = response;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Reads the response directly, so the response must be non-null when toString runs.
        return "SipcFailureEvent [FailureType=" + failureType + ", response=" + response.getStatusCode() + "-"
                + response.getStatusMessage() + ", getEventType()=" + ActionEventType.FAILURE + "]";
    }
}
