package net.fetion.core.model;

/**
 * A contact's presence: 400 online, 600 busy, 100 away, 0 offline.
 */
public class Presence {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
