package app.net.transport;

import net.im.client.ClientContext;

/**
 * After suspend, AbstractServerSelector creates no transport until resume. getAddress is null
 * until a default transport succeeds.
 */
public interface ServerSelector {

    TransportClient createDefaultTransport() throws TransportException;

    TransportClient createTransport(ServerAddress server) throws TransportException;

    void setContext(ClientContext context);

    ServerAddress getAddress();

    void suspend();

    void resume();
}
