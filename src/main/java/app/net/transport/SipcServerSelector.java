package app.net.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a TCP connection to the chosen address and builds the chain on it: SipcTransport (parser and
 * writer), SipcMessageCombiner (fragments, request bookkeeping, timeouts), SipcDispatcher.
 */
public final class SipcServerSelector extends AbstractServerSelector {

    private static final int CONNECT_TIMEOUT = 15000;

    private final SipcDispatcher.Listener listener;

    public SipcServerSelector(SipcDispatcher.Listener listener) {
        this.listener = listener;
    }

    /**
     * @return a SipcTransport; start() it to begin reading, then send through sendMessage
     */
    @Override
    public TransportClient createTransport(ServerAddress server) throws TransportException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.host, server.port), CONNECT_TIMEOUT);
            SipcTransport transport = new SipcTransport(socket, server);
            transport.link(new SipcMessageCombiner(client)).link(new SipcDispatcher(listener));
            return transport;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            throw new TransportException(e);
        }
    }

    @Override
    protected ServerAddress addressOf(TransportClient transport) {
        return ((SipcTransport) transport).getAddress();
    }
}
