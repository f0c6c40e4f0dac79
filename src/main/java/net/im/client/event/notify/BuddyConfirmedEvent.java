/*
 * Notify event reporting a contact together with a yes-or-no answer. getEventType always returns
 * BUDDY_CONFIRMED.
 */
package net.im.client.event.notify;

import net.fetion.core.model.Contact;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class BuddyConfirmedEvent extends NotifyEvent {

    public Contact buddy;
    public boolean isAgreed;

    /**
     * The agree argument is stored under the field name isAgreed.
     */
    public BuddyConfirmedEvent(Contact buddy, boolean agree) {
        this.buddy = buddy;
        this.isAgreed = agree;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.BUDDY_CONFIRMED;
    }

    @Override
    public final String toString() {
        return "BuddyConfirmedEvent [buddy=" + buddy + ", isAgreed=" + isAgreed + ", EventType="
                + NotifyEventType.BUDDY_CONFIRMED + "]";
    }
}
