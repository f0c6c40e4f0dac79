package net.im.client.event.action;

import net.fetion.core.action.ActionResult;

/**
 * Gets the one result of a request.
 */
public interface ActionEventListener {

    void onActionEvent(ActionResult result);
}
