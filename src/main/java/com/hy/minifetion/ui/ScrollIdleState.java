package com.hy.minifetion.ui;

/**
 * Holds whether the chat list is idle, as ListScrollStateListener reports it.
 */
final class ScrollIdleState {
    boolean idle = true;

    final void setIdle(boolean idle) {
        this.idle = idle;
    }
}
