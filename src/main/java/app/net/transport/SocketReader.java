/*
 * A daemon thread reads the socket in chunks and hands each chunk to the transport's handleData.
 * At end of stream or on a read error, it reports through raiseException.
 */
package app.net.transport;

import java.io.IOException;
import java.io.InputStream;

import net.im.client.transport.buffer.ByteBuffer;

/**
 * Feeds what the socket reads to the transport until the connection ends.
 */
final class SocketReader extends Thread {

    private final InputStream in;

    private final SipcTransport transport;

    SocketReader(InputStream in, SipcTransport transport) {
        super("SipcReader");
        setDaemon(true);
        this.in = in;
        this.transport = transport;
    }

    @Override
    public void run() {
        // This array is reused for every read, and SipcTransport.receive copies each chunk into
        // its own buffer.
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                transport.handleData(new ByteBuffer(buffer, n));
            }
            transport.raiseException(new TransportException("connection closed by server"));
        } catch (IOException e) {
            transport.raiseException(new TransportException(e));
        }
    }
}
