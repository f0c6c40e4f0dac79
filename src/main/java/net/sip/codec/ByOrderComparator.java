package net.sip.codec;

import java.util.Comparator;

import net.im.client.sipc.SipcMessage;

/**
 * Keeps the fragments of a group in arrival order (the sort is stable) with the final, non-188
 * fragment last.
 */
public final class ByOrderComparator implements Comparator {

    public ByOrderComparator(MessageGroup group) {
        // the group needs no look-up: its fragments already share order and label
    }

    @Override
    public int compare(Object a, Object b) {
        return rank((SipcMessage) a) - rank((SipcMessage) b);
    }

    private static int rank(SipcMessage message) {
        return message.getStatusCode() == 188 ? 0 : 1;
    }
}
