package net.sip.codec;

import java.util.ArrayList;
import java.util.List;

import net.im.client.sipc.SipcMessage;

/**
 * The fragments (status 188, then the final one) of one response, kept until it is complete.
 */
public final class MessageGroup {

    public int order;

    public String label;

    public List items = new ArrayList();

    public MessageGroup(SipcMessage first) {
        this.order = first.getOrder();
        this.label = first.getLabel();
        items.add(first);
    }
}
