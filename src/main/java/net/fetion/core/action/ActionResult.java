package net.fetion.core.action;

import net.im.client.event.ActionEventType;

/**
 * The result of a request: SuccessEvent and FailureEvent (with their payload and failure
 * subclasses), or a plain TIMEOUT / TRANSFER_ERROR result.
 */
public class ActionResult {

    private final ActionEventType type;

    public ActionResult(ActionEventType type) {
        this.type = type;
    }

    public ActionEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ActionResult [" + type + "]";
    }
}
