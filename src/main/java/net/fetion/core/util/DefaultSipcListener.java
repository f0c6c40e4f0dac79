/*
 * Turns each notify event into a call to a typed hook by switching on getEventType() and casting
 * the event to its matching class before reading its public fields. Every hook is an empty
 * protected method, so a subclass overrides only the ones it needs. Event types without a case go
 * to default and are ignored.
 */
package net.fetion.core.util;

import net.fetion.core.ClientState;
import net.fetion.core.model.Contact;
import net.fetion.core.model.Message;
import net.im.client.event.NotifyEvent;
import net.im.client.event.notify.BuddyApplicationEvent;
import net.im.client.event.notify.BuddyConfirmedEvent;
import net.im.client.event.notify.BuddyMessageEvent;
import net.im.client.event.notify.BuddyPresenceEvent;
import net.im.client.event.notify.ClientStateEvent;
import net.im.client.event.notify.ImageVerifyEvent;

/**
 * A SipcClient listener: hands each notify event to its hook; every hook does nothing here.
 * Events without a hook (invites, group and system messages, login stages) are dropped.
 */
public class DefaultSipcListener {

    /**
     * Each cast depends on the event type matching its class; a mismatched pair would throw
     * ClassCastException here.
     */
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
        case BUDDY_PRESENCE:
            onBuddyPresence(((BuddyPresenceEvent) event).buddy);
            break;
        case BUDDY_APPLICAION:
            onBuddyApplication(((BuddyApplicationEvent) event).buddy, ((BuddyApplicationEvent) event).desc);
            break;
        case BUDDY_MESSAGE:
            onBuddyMessage(((BuddyMessageEvent) event).buddy, ((BuddyMessageEvent) event).message);
            break;
        case BUDDY_CONFIRMED:
            onBuddyConfirmed(((BuddyConfirmedEvent) event).buddy, ((BuddyConfirmedEvent) event).isAgreed);
            break;
        case CLIENT_STATE:
            onClientState(((ClientStateEvent) event).clientState);
            break;
        case IMAGE_VERIFY:
            onImageVerify((ImageVerifyEvent) event);
            break;
        // Any other event type gets no hook and is ignored.
        default:
            break;
        }
    }

    /**
     * Empty by default; subclasses override the hooks they care about.
     */
    protected void onBuddyPresence(Contact buddy) {}

    protected void onBuddyApplication(Contact buddy, String desc) {}

    protected void onBuddyMessage(Contact buddy, Message message) {}

    protected void onBuddyConfirmed(Contact buddy, boolean agreed) {}

    protected void onClientState(ClientState state) {}

    /**
     * Answer with SipcClient.submitVerify (verifyImage.verifyCode filled in) or cancelVerify.
     */
    protected void onImageVerify(ImageVerifyEvent event) {}
}
