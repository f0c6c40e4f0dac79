package net.fetion.core.action.result;

import net.fetion.core.action.ActionResult;
import net.im.client.event.ActionEventType;
import net.im.client.event.action.ActionEventListener;

/**
 * Lets a thread wait for a request's result. The first result is kept until reset().
 */
public class ResultWaiter implements ActionEventListener {

    private ActionResult result;

    @Override
    public synchronized void onActionEvent(ActionResult result) {
        if (this.result == null) {
            this.result = result;
            notifyAll();
        }
    }

    /**
     * Blocks until the result comes.
     */
    public synchronized ActionResult waitResult() {
        while (result == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return new ActionResult(ActionEventType.TIMEOUT);
            }
        }
        return result;
    }

    /**
     * @return the result, or a TIMEOUT result (not kept) if none came within ms
     */
    public synchronized ActionResult waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        while (result == null && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
            left = end - System.currentTimeMillis();
        }
        return result != null ? result : new ActionResult(ActionEventType.TIMEOUT);
    }

    public synchronized void reset() {
        result = null;
    }
}
