package app.net.transport;

import net.im.client.chain.Processor;

/**
 * 客户端接口
 */
public interface TransportClient extends Processor {
    /**
     * 返回客户端标示
     * 
     * @return String 识别的客户端标示
     */
    public String getIdentity();
}
