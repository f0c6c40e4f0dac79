/*
 * Start, stop and data-entry contract that MessageHandler implements for chain links.
 */
package net.im.client.chain;

public interface Processor {

    void start();

    void stop();

    void handleData(Object data);
}
