package app.net.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimerTask;

import net.im.client.ClientContext;
import net.im.client.ClientException;
import net.im.client.Config;
import net.im.client.chain.MessageHandler;
import net.im.client.chain.ProtocolException;
import net.im.client.core.ResponseHandler;
import net.im.client.core.SystemException;
import net.im.client.sipc.SipBody;
import net.im.client.sipc.SipHeader;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipStartLine;
import net.im.client.sipc.SipcMessage;
import net.im.client.sipc.SipcRequest;
import net.sip.codec.ByOrderComparator;
import net.sip.codec.MessageGroup;

/**
 * 消息合并类，将分段发送的消息合并为完整的消息，并将回复与等待中的请求对应起来
 * 
 */
public final class SipcMessageCombiner extends MessageHandler {

    /**
     * Supplies the global timer used by start and handleDisconnect.
     */
    private ClientContext client;

    /**
     * @uml.property name="pendingQueue"
     */
    Queue pendingQueue; // 待处理的队列

    /**
     * @uml.property name="responseQueue"
     */
    private Queue responseQueue;// 等待回复的队列

    /**
     * @uml.property name="checkAliveTask"
     */
    private TimerTask checkAliveTask;// 活动监测

    /**
     * @param client
     */
    public SipcMessageCombiner(ClientContext client) {
        this.client = client;
        // Both queues are plain LinkedLists, so every access below synchronizes on the queue
        // object itself.
        pendingQueue = new LinkedList();
        responseQueue = new LinkedList();
    }

    /**
     * 寻找与消息相对应的请求信息
     * @param msg 消息
     * @return 返回消息头请求的SipcRequest
     */
    private SipcRequest findPending(SipcMessage msg) {
        synchronized (pendingQueue) {
            Iterator iter = pendingQueue.iterator();
            String callId = msg.getHeader("I").value;
            String sequence = msg.getHeader("Q").value;
            while (iter.hasNext()) {
                SipcRequest pending = (SipcRequest) iter.next();
                String pendingCallId = pending.getHeader("I").value;
                String pendingSequence = pending.getHeader("Q").value;
                if (callId.equals(pendingCallId) && sequence.equals(pendingSequence)) {
                    return pending;
                }
            }
        }
        return null;
    }

    /**
     * 寻找消息组中的组
     * @param msg 消息
     * @return 返回相关的消息组，如果消息在响应列表中得不到，返回空
     */
    private MessageGroup findGroup(SipcMessage msg) {
        // A group matches on the message's order and label together; the first match wins, and
        // null means the message belongs to no open group.
        synchronized (responseQueue) {
            Iterator iter = responseQueue.iterator();
            int order = msg.getOrder();
            String label = msg.getLabel();
            while (iter.hasNext()) {
                MessageGroup group = (MessageGroup) iter.next();
                if (group.order == order && group.label.equals(label)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Attaches the matching request, or null, to the response, so later handlers can see which
     * request it answers. It always returns true.
     */
    private boolean handleResponse(SipcMessage response) {
        // search for the pending request of this response
        SipcRequest pending = findPending(response);
        response.setRequest(pending);
        if (pending != null) {
            // Counts this reply against the request. A request that expects 2 replies stays queued
            // after the first and is removed when the second arrives, so further replies with the
            // same headers find nothing.
            pending.incrementReceivedResponses();
            // 处理请求完成后，这个请求也就没有在数据组中存在的必要了。
            if (pending.getExpectedResponses() == pending.getReceivedResponses()) {
                synchronized (pendingQueue) {
                    pendingQueue.remove(pending);
                }
            }
        }
        return true;
    }

    /**
     * 重写onReceived，主要用于消息合并
     */
    @Override
    protected final Object onReceived(Object message) {
        // Input that is neither a SipcMessage nor a SipStartLine leaves msg null, so it is
        // returned as null.
        SipMessage msg = null;
        if (message instanceof SipcMessage) {
            SipcMessage response = (SipcMessage) message;
            msg = response;
            // check if the message should be combined
            MessageGroup group = findGroup(response);
            // An open group exists for this piece, so it is added to the group and may finish it.
            if (group != null) {
                // An invalid piece is not stored, but the completion check below still runs on the
                // items already held.
                if (response.isValid()) {
                    // The items are sorted again with ByOrderComparator after each add, so pieces
                    // that arrive out of order still end up in sequence.
                    group.items.add(msg);
                    // re-order
                    Collections.sort(group.items, new ByOrderComparator(group));
                }
                // is completed
                boolean isCompleted = false;
                // The group is complete once its last item after sorting has a status other than
                // 188; an empty group never completes.
                if (group.items.size() > 0) {
                    SipcMessage last = (SipcMessage) group.items.get(group.items.size() - 1);
                    isCompleted = last.getStatusCode() != 188;
                }

                if (isCompleted) {
                    synchronized (responseQueue) {
                        // The group leaves the queue before the merge, so a later piece with the
                        // same order and label opens a new group.
                        responseQueue.remove(group);
                    }

                    // start handle msg
                    SipcMessage last = ((SipcMessage) group.items.get(group.items.size() - 1));
                    // The merged response takes its status code and message from the last piece
                    // only.
                    response = new SipcMessage(last.getStatusCode(), last.getStatusMessage());
                    msg = response;

                    // copy headers
                    ArrayList list = last.getHeaders();
                    SipHeader header = null;
                    for (int i = 0; i < list.size(); i++) {
                        header = (SipHeader) list.get(i);
                        // L is skipped here because it is set again below from the merged body.
                        if (!"L".equals(header.name)) {
                            response.addHeader(header);
                        }
                    }

                    // Bodies are joined in sorted order, and pieces without a body add nothing:
                    // pieces with "abc", no body and "de" give "abcde".
                    StringBuffer buffer = new StringBuffer();
                    Iterator iter = group.items.iterator();
                    while (iter.hasNext()) {
                        SipcMessage entry = (SipcMessage) iter.next();
                        if (entry.getBody() != null) {
                            buffer.append(entry.getBody().getContent());
                        }
                    }
                    response.setBody(new SipBody(buffer.toString()));
                    // L is recomputed from the joined body, because each piece's own L covered
                    // only that piece.
                    response.setHeaderValue("L", Integer.toString(response.getBody().getLength()));
                    // The return value is ignored. msg now points to the merged message, so the
                    // merged message is what goes on down the chain.
                    handleResponse(response);
                } else {
                    // ignore
                    return null;
                }
            } else {
                // No open group: a 188 status opens a new group seeded with this piece and holds
                // it back by returning null. Any other status is a complete single response.
                if (response.getStatusCode() == 188) {
                    // add to response queue;
                    MessageGroup messageGroup = new MessageGroup(response);
                    synchronized (responseQueue) {
                        responseQueue.add(messageGroup);
                    }
                    // ignore
                    return null;
                }

                // just single complete message
                handleResponse(response);
            }
        } else if (message instanceof SipStartLine) {
            // Start lines pass through unchanged without matching.
            msg = (SipStartLine) message;
            return msg;
        }
        return msg;
    }

    /**
     * 覆盖父类方法
     * 
     * @param protocol 协议
     * @return 按父类方法返回的数据
     * @throws ProtocolException 协议出错
     */
    @Override
    protected final Object onSending(Object protocol) throws ProtocolException {
        // Only requests that expect at least one reply are remembered, because one that expects 0
        // would never be removed by handleResponse. Every protocol object is then passed on
        // through the superclass.
        if (protocol instanceof SipcRequest) {
            SipcRequest request = (SipcRequest) protocol;
            if (request.getExpectedResponses() > 0) {
                // remember request
                synchronized (pendingQueue) {
                    pendingQueue.add(request);
                }
            }
        }
        return super.onSending(protocol);
    }

    /**
     * 覆盖父类方法，当连接断开的时候调用此方法处理
     * 
     * @param exception
     * @see MessageHandler#handleDisconnect(ClientException)
     */
    @Override
    public final void handleDisconnect(ClientException exception) {
        // stop the keep-alive task
        if (this.checkAliveTask != null) {
            // The check task exists only after start has run, hence the null check.
            checkAliveTask.cancel();
        }
        // Clears the whole global timer, so any other task scheduled on it is dropped as well.
        this.client.getGlobalTimer().clear();

        // cancel all pending requests
        synchronized (pendingQueue) {
            Iterator iter = pendingQueue.iterator();
            while (iter.hasNext()) {
                SipcRequest pending = (SipcRequest) iter.next();
                ResponseHandler responseHandler = pending.getResponseHandler();
                if (responseHandler != null) {
                    // TransportException leads to onTransferFailed, and SystemException to
                    // onException with its cause. A null or any other exception leads to onClosed.
                    // Requests without a handler are skipped; the queue is emptied after the loop.
                    if (exception != null) {
                        if (exception instanceof TransportException) {
                            responseHandler.onTransferFailed();
                            continue;
                        }
                        if (exception instanceof SystemException) {
                            responseHandler.onException(exception.getCause());
                            continue;
                        }
                    }
                    responseHandler.onClosed();
                }
            }// END while loop
            // Runs only after every handler has been notified, and while the lock is still held,
            // so no request can be added between notifying and clearing.
            pendingQueue.clear();
        }// END synchronized
    }

    /**
     * 开始活动监测
     */
    @Override
    public final void start() {
        // The interval comes from the config value in seconds times 1000, so 30 gives 30000 ms,
        // and the first run is after 20 seconds. A missing or non-numeric value makes parseInt
        // throw before anything is scheduled.
        this.checkAliveTask = new CheckAliveTask(this);
        int interval = Integer.parseInt(Config.getProperty("fetion.sip.check-alive-interval")) * 1000;
        client.getGlobalTimer().schedule(this.checkAliveTask, 20 * 1000L, interval);
    }

}
