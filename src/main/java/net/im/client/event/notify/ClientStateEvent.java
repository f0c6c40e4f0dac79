/*
 * Notify event carrying one ClientState value; getEventType always returns CLIENT_STATE, and
 * toString prints the state and that type.
 */
package net.im.client.event.notify;

import net.fetion.core.ClientState;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class ClientStateEvent extends NotifyEvent {

    public ClientState clientState;

    /**
     * @param clientState
     */
    public ClientStateEvent(ClientState clientState) {
        this.clientState = clientState;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.CLIENT_STATE;
    }

    @Override
    public final String toString() {
        return "ClientStateEvent [clientState=" + clientState + ", EventType=" + NotifyEventType.CLIENT_STATE + "]";
    }
}
