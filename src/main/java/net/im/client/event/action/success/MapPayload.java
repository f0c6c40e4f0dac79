/*
 * Success event carrying a Map; the field holds the reference it was given, not a copy.
 */
package net.im.client.event.action.success;

import java.util.Map;

import net.im.client.event.action.SuccessEvent;

public final class MapPayload extends SuccessEvent {

    /**
     * @uml.property name="map"
     */
    public Map map;

    public MapPayload(Map map) {
        this.map = map;
    }
}
