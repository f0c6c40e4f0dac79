package net.im.client.core.dialog;

/**
 * A conversation the server opened (carried by events; this client keeps none open).
 */
public class Dialog {
    public String callId;
}
