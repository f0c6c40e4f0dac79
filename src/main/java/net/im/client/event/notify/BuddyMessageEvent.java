/*
 * Notify event bundling a contact, a chat dialog proxy and a message. All three are public fields
 * set by the constructor, and the event type is always BUDDY_MESSAGE.
 */
package net.im.client.event.notify;

import net.fetion.core.model.Contact;
import net.fetion.core.model.Message;
import net.im.client.core.dialog.ChatDialogProxy;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class BuddyMessageEvent extends NotifyEvent {

    public Contact buddy;
    public ChatDialogProxy dialogProxy;
    public Message message;

    /**
     * @param buddy
     * @param dialogProxy
     * @param message
     */
    public BuddyMessageEvent(Contact buddy, ChatDialogProxy dialogProxy, Message message) {
        this.buddy = buddy;
        this.dialogProxy = dialogProxy;
        this.message = message;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.BUDDY_MESSAGE;
    }

    @Override
    public final String toString() {
        // Each field is printed through its own toString, and null fields print as "null".
        return "BuddyMessageEvent [buddy=" + buddy + ", dialogProxy=" + dialogProxy + ", message=" + message
                + ", EventType=" + NotifyEventType.BUDDY_MESSAGE + "]";
    }
}
