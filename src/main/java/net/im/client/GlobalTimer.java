package net.im.client;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The client's one timer; clear() cancels every task and leaves a fresh timer for later tasks.
 */
public final class GlobalTimer {

    private Timer timer = new Timer("GlobalTimer", true);

    public synchronized void schedule(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }

    public synchronized void schedule(TimerTask task, long delay, long period) {
        timer.schedule(task, delay, period);
    }

    public synchronized void clear() {
        timer.cancel();
        timer = new Timer("GlobalTimer", true);
    }
}
