/*
 * Successful request result: an ActionResult of type SUCCESS with no other data.
 */
package net.im.client.event.action;

import net.fetion.core.action.ActionResult;
import net.im.client.event.ActionEventType;

public class SuccessEvent extends ActionResult {

    public SuccessEvent() {
        super(ActionEventType.SUCCESS);
    }
}
