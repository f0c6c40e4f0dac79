/*
 * Notify event wrapping one chat dialog proxy for a received invite; getEventType always returns
 * INVITE_RECEIVED, and the class declares no toString of its own.
 */
package net.im.client.event.notify;

import net.im.client.core.dialog.ChatDialogProxy;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class InviteReceivedEvent extends NotifyEvent {

    public ChatDialogProxy invite;

    /**
     * @param invite
     */
    public InviteReceivedEvent(ChatDialogProxy invite) {
        this.invite = invite;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.INVITE_RECEIVED;
    }
}
