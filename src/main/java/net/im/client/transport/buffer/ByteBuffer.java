package net.im.client.transport.buffer;

/**
 * Bytes read from a connection: the first getLength() bytes of getData().
 */
public final class ByteBuffer {

    private final byte[] data;

    private final int length;

    public ByteBuffer(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
