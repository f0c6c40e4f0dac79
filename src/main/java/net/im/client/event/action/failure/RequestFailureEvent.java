/*
 * Failure event that carries a failure type together with a reason text and a referrer string;
 * both strings are stored as given.
 */
package net.im.client.event.action.failure;

import net.im.client.event.action.FailureEvent;
import net.im.client.event.action.FailureType;

public final class RequestFailureEvent extends FailureEvent {

    /**
     * @uml.property  name="reason"
     */
    private String reason;

    private String referrer;

    public RequestFailureEvent(FailureType failureType, String reason, String referrer) {
        super(failureType);
        this.reason = reason;
        this.referrer = referrer;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Null reason or referrer prints as "null", and the referrer appears under the label
        // "reffer".
        return "RequestFailureEvent [FailureType=" + failureType + ", reason=" + reason + ", reffer=" + referrer + "]";
    }
}
