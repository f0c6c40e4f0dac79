/*
 * Notify event carrying one LoginState value; getEventType always returns LOGIN_STATE, and
 * toString prints that type and the state.
 */
package net.im.client.event.notify;

import net.im.client.LoginState;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class LoginStateEvent extends NotifyEvent {

    public LoginState loginState;

    /**
     * @param loginState
     */
    public LoginStateEvent(LoginState loginState) {
        this.loginState = loginState;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.LOGIN_STATE;
    }

    @Override
    public final String toString() {
        return "LoginStateEvent [EventType=" + NotifyEventType.LOGIN_STATE + ", LoginState=" + loginState + "]";
    }
}
