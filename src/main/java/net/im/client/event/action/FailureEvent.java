/*
 * Failed request result: an ActionResult of type FAILURE that carries the FailureType reason,
 * which toString reports.
 */
package net.im.client.event.action;

import net.fetion.core.action.ActionResult;
import net.im.client.event.ActionEventType;

public class FailureEvent extends ActionResult {

    public FailureType failureType;

    public FailureEvent(FailureType failureType) {
        super(ActionEventType.FAILURE);
        this.failureType = failureType;
    }

    @Override
    public String toString() {
        return "FailureEvent [FailureType=" + failureType + "]";
    }
}
