/*
 * Success event carrying one int value in a public field.
 */
package net.im.client.event.action.success;

import net.im.client.event.action.SuccessEvent;

public final class IntPayload extends SuccessEvent {

    public int value;

    public IntPayload(int value) {
        this.value = value;
    }
}
