/*
 * Notify event with a single systemMessage text field. No constructor sets it, so it stays null
 * until assigned directly; the type is always SYSTEM_MESSAGE.
 */
package net.im.client.event.notify;

import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class SystemMessageEvent extends NotifyEvent {

    public String systemMessage;

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.SYSTEM_MESSAGE;
    }

    @Override
    public final String toString() {
        return "SystemMessageEvent [systemMessage=" + systemMessage + ", EventType=" + NotifyEventType.SYSTEM_MESSAGE
                + "]";
    }
}
