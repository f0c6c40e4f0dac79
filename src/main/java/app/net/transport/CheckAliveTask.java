/*
 * A timer task that, on each run, removes from the combiner's pendingQueue every request whose
 * send time is set and has aged past the configured interval, then calls onTimeout on each removed
 * request's handler. Expired requests are gathered while holding the queue's lock, and their
 * handlers are called only after the lock is released.
 */
package app.net.transport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import net.im.client.Config;
import net.im.client.core.ResponseHandler;
import net.im.client.sipc.SipcRequest;

/**
 * Times out the requests that have waited longer than fetion.sip.check-alive-interval seconds, so
 * no caller waits forever.
 */
final class CheckAliveTask extends TimerTask {

    private final SipcMessageCombiner combiner;

    private final long timeout;

    CheckAliveTask(SipcMessageCombiner combiner) {
        this.combiner = combiner;
        // The setting is in seconds: 30 gives 30000 ms, and the long literal keeps the product
        // from overflowing int.
        this.timeout = Integer.parseInt(Config.getProperty("fetion.sip.check-alive-interval")) * 1000L;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        List expired = new ArrayList();
        synchronized (combiner.pendingQueue) {
            Iterator iter = combiner.pendingQueue.iterator();
            while (iter.hasNext()) {
                SipcRequest pending = (SipcRequest) iter.next();
                // A send time of zero or less counts as not yet sent and is never timed out.
                if (pending.getSendTime() > 0 && now - pending.getSendTime() >= timeout) {
                    iter.remove();
                    expired.add(pending);
                }
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            ResponseHandler handler = ((SipcRequest) expired.get(i)).getResponseHandler();
            if (handler != null) {
                handler.onTimeout();
            }
        }
    }
}
