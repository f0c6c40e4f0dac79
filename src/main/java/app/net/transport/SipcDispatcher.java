package app.net.transport;

import net.im.client.ClientException;
import net.im.client.chain.MessageHandler;
import net.im.client.chain.ProtocolException;
import net.im.client.core.ResponseHandler;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipcMessage;
import net.im.client.sipc.SipcRequest;

/**
 * Top of the chain: a response goes to its request's ResponseHandler, anything the server sends
 * on its own goes to the client's Listener.
 */
public final class SipcDispatcher extends MessageHandler {

    /**
     * The client's side of a connection.
     */
    public interface Listener {

        /** A request or notice the server sent on its own. */
        void onMessage(SipMessage message);

        /** The connection is gone: a TransportException when it broke, null when closed on purpose. */
        void onDisconnected(ClientException cause);
    }

    private final Listener listener;

    private volatile boolean disconnected;

    public SipcDispatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Object onReceived(Object data) {
        if (data instanceof SipcMessage) {
            SipcMessage message = (SipcMessage) data;
            SipcRequest request = message.getRequest();
            if (request != null) {
                if (request.getResponseHandler() != null) {
                    request.getResponseHandler().onResponse(message);
                }
                return null;
            }
            if (message.isResponse()) {
                // late answer to a request that already timed out
                return null;
            }
        }
        listener.onMessage((SipMessage) data);
        return null;
    }

    /**
     * A request sent after the connection is gone fails at once as a transfer error.
     */
    @Override
    public void send(Object data) throws ProtocolException {
        if (disconnected) {
            if (data instanceof SipcRequest) {
                ResponseHandler handler = ((SipcRequest) data).getResponseHandler();
                if (handler != null) {
                    handler.onTransferFailed();
                }
            }
            return;
        }
        super.send(data);
    }

    @Override
    public void handleDisconnect(ClientException exception) {
        disconnected = true;
        listener.onDisconnected(exception);
    }
}
