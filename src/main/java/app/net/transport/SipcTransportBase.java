/*
 * Base for transports in the handler chain. start and stop call the onConnect and onDisconnect
 * hooks, which do nothing unless a subclass overrides them. Incoming ByteBuffer data goes to the
 * subclass's receive as its byte array and length.
 */
package app.net.transport;

import net.im.client.chain.MessageHandler;
import net.im.client.transport.buffer.ByteBuffer;

public abstract class SipcTransportBase extends MessageHandler implements TransportClient {

    /**
     * 连接到服务器后的动作
     */
    public void onConnect() {}

    /**
     * 与服务器连接断开时的动作
     */
    public void onDisconnect() {}

    /**
     * 接收消息
     * 
     * @param data
     * @param len
     * @throws TransportException
     */
    protected abstract void receive(byte[] data, int len) throws TransportException;

    /**
     * 覆盖父类方法
     */
    @Override
    public final void start() {
        this.onConnect();
    }

    /**
     * 覆盖父类方法
     */
    @Override
    public final void stop() {
        this.onDisconnect();
    }

    /**
     * 覆盖父类方法，处理接收数据^_^
     */
    @Override
    public final void handleData(Object data) {
        // Data of any other type is ignored. A TransportException from receive goes to
        // raiseException instead of being thrown to the caller.
        if (data instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer) data;
            try {
                receive(buffer.getData(), buffer.getLength());
            } catch (TransportException e) {
                this.raiseException(e);
            }
        }
    }

    /**
     * @return 返回客户端标示
     */
    @Override
    public String getIdentity() {
        // The identity is whatever toString returns for this object.
        return this.toString();
    }
}
