/*
 * Notify event carrying one contact whose presence is reported; getEventType always returns
 * BUDDY_PRESENCE, and toString prints the contact and that type.
 */
package net.im.client.event.notify;

import net.fetion.core.model.Contact;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class BuddyPresenceEvent extends NotifyEvent {

    public Contact buddy;

    /**
     * @param buddy
     */
    public BuddyPresenceEvent(Contact buddy) {
        this.buddy = buddy;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.BUDDY_PRESENCE;
    }

    @Override
    public final String toString() {
        return "BuddyPresenceEvent [buddy=" + buddy + ", EventType=" + NotifyEventType.BUDDY_PRESENCE + "]";
    }
}
