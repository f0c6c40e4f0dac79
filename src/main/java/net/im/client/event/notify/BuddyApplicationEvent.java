/*
 * Notify event pairing a contact with a description text. getEventType always returns
 * BUDDY_APPLICAION, and toString prints both fields and that type.
 */
package net.im.client.event.notify;

import net.fetion.core.model.Contact;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class BuddyApplicationEvent extends NotifyEvent {

    public Contact buddy;
    public String desc;

    public BuddyApplicationEvent(Contact buddy, String desc) {
        this.buddy = buddy;
        this.desc = desc;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.BUDDY_APPLICAION;
    }

    @Override
    public final String toString() {
        return "BuddyApplicationEvent [buddy=" + buddy + ", desc=" + desc + ", EventType="
                + NotifyEventType.BUDDY_APPLICAION + "]";
    }
}
