package app.net.transport;

import java.io.IOException;
import java.io.InputStream;

import net.im.client.transport.buffer.ByteBuffer;

/**
 * Feeds what the socket reads to the listener until the connection ends.
 */
final class SocketReader extends Thread {

    private final InputStream in;

    private final SipcListener listener;

    SocketReader(InputStream in, SipcListener listener) {
        super("SipcReader");
        setDaemon(true);
        this.in = in;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                listener.handleData(new ByteBuffer(buffer, n));
            }
            listener.raiseException(new TransportException("connection closed by server"));
        } catch (IOException e) {
            listener.raiseException(new TransportException(e));
        }
    }
}
