package net.im.client.event;

/**
 * Something the server told the client on its own; handed to the client's listeners.
 */
public abstract class NotifyEvent {

    public abstract NotifyEventType getEventType();
}
