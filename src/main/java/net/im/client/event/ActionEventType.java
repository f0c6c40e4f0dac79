package net.im.client.event;

/**
 * How a request ended.
 */
public enum ActionEventType {
    SUCCESS, FAILURE, TIMEOUT, TRANSFER_ERROR
}
