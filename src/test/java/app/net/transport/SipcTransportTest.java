/*
 * Runs a SipcTransport against a local SipcFront server whose handler reacts to the request body.
 * The tests check that responses are matched to their requests, that a long body arrives whole,
 * that a request with no answer times out, and that closing the connection fails pending requests.
 * They also check that the backup proxy is used when no primary is set. Handler callbacks and the
 * dispatcher listener write strings into a blocking queue, and the test thread polls that queue in
 * order.
 */
package app.net.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import imserver.SipcFront;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.im.client.ClientContext;
import net.im.client.ClientException;
import net.im.client.core.ResponseHandler;
import net.im.client.sipc.SipBody;
import net.im.client.sipc.SipHeader;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipcMessage;
import net.im.client.sipc.SipcRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application whose default shared preferences Config reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SipcTransportTest {

    /**
     * Filled from transport and handler threads and drained by next() on the test thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Written by the server's handler thread when the "hold" request arrives, then read when "B"
     * arrives.
     */
    private SipcFront.Msg held;
    private SipcFront front;
    private int port;

    @Before
    public void setUp() throws Exception {
        // "hold" is kept unanswered until "B" comes, "long" gets a long reply, "close" drops the line
        front = new SipcFront(new SipcFront.Handler() {
            public void onRequest(SipcFront.Session s, SipcFront.Msg m) throws java.io.IOException {
                if (m.body.equals("hold")) {
                    held = m;
                } else if (m.body.equals("B")) {
                    s.reply(m, 200, "OK", "answer B");
                    s.reply(held, 280, "Sent", "answer A");
                    // A server-initiated message that matches no pending request, so it reaches
                    // the dispatcher listener as "message presence".
                    SipcFront.Msg notify = new SipcFront.Msg("BN 127.0.0.1 SIP-C/4.0");
                    notify.headers.put("I", "9");
                    notify.headers.put("Q", "1 BN");
                    notify.body = "presence";
                    s.send(notify);
                } else if (m.body.equals("long")) {
                    // Each repeat is two non-ASCII characters of three UTF-8 bytes each plus two
                    // ASCII bytes, so 8 bytes × 700 = 5600 bytes in the body.
                    s.reply(m, 200, "OK", repeat("\u98de\u4fe1ab", 700));
                } else if (m.body.equals("close")) {
                    s.close();
                }
            }
        });
        // The port returned here is the one the proxy setting points at.
        port = front.start(0);
        // Overrides the built-in proxy default in Config, because a set preference wins over it.
        setting("server.sipc-proxy", "127.0.0.1:" + port);
        // Cuts the check-alive interval from 30 seconds to 1, so an unanswered request times out
        // quickly.
        setting("fetion.sip.check-alive-interval", "1");
    }

    @After
    public void tearDown() throws Exception {
        front.stop();
    }

    /**
     * commit() writes synchronously, so Config sees the value before the next connect.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value)
                .commit();
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /**
     * The ClientContext constructor calls Config.setContext, so the settings above take effect
     * before the transport is created.
     */
    private SipcTransport connect(SipcServerSelector selector) throws Exception {
        selector.setContext(new ClientContext(RuntimeEnvironment.getApplication()));
        SipcTransport transport = (SipcTransport) selector.createDefaultTransport();
        transport.start();
        return transport;
    }

    private final SipcDispatcher.Listener listener = new SipcDispatcher.Listener() {
        public void onMessage(SipMessage message) {
            events.add("message " + ((SipcMessage) message).getBody().getContent());
        }

        // Records "true" when the disconnect came with a TransportException, which marks a broken
        // connection rather than a deliberate close.
        public void onDisconnected(ClientException cause) {
            events.add("disconnected " + (cause instanceof TransportException));
        }
    };

    private SipcTransport connect() throws Exception {
        return connect(new SipcServerSelector(listener));
    }

    /**
     * Every request uses I "1", so only the Q sequence tells two requests apart.
     */
    private SipcRequest request(final String name, String q, String body) {
        SipcRequest request = new SipcRequest("S", "fetion.com.cn");
        request.addHeader(new SipHeader("I", "1"));
        request.addHeader(new SipHeader("Q", q));
        request.setBody(new SipBody(body));
        request.setResponseHandler(new ResponseHandler() {
            public void onResponse(SipcMessage r) {
                events.add(name + " " + r.getStatusCode() + " " + r.getBody().getContent());
            }

            public void onTimeout() {
                events.add(name + " timeout");
            }

            public void onTransferFailed() {
                events.add(name + " transfer error");
            }

            public void onException(Throwable cause) {
                events.add(name + " exception");
            }

            public void onClosed() {
                events.add(name + " closed");
            }
        });
        return request;
    }

    private String next() throws InterruptedException {
        // Returns null after 30 seconds with no event, so a missing event fails the assertion
        // instead of hanging the test.
        return events.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void responsesFindTheirRequestsByIAndQ() throws Exception {
        SipcTransport transport = connect();
        transport.sendMessage(request("A", "1 S", "hold"));
        transport.sendMessage(request("B", "2 S", "B"));
        assertEquals("B 200 answer B", next());
        // A gets its 280 answer after B, even though it was sent first.
        assertEquals("A 280 answer A", next());
        assertEquals("message presence", next());
        transport.stop();
    }

    @Test
    public void fragmentsArriveAsOneMessage() throws Exception {
        SipcTransport transport = connect();
        transport.sendMessage(request("L", "3 S", "long"));
        assertEquals("L 200 " + repeat("\u98de\u4fe1ab", 700), next());
        transport.stop();
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        SipcTransport transport = connect();
        transport.sendMessage(request("A", "1 S", "hold"));
        // The held request is never answered, so the one-second check-alive interval produces the
        // timeout.
        assertEquals("A timeout", next());
        transport.stop();
    }

    @Test
    public void closedConnectionFailsPendingRequests() throws Exception {
        SipcTransport transport = connect();
        transport.sendMessage(request("A", "1 S", "hold"));
        transport.sendMessage(request("C", "2 S", "close"));
        String first = next();
        String second = next();
        // Both pending requests fail when the server drops the line, in either order.
        assertTrue(first + second, (first + second).equals("A transfer errorC transfer error")
                || (first + second).equals("C transfer errorA transfer error"));
        assertEquals("disconnected true", next());
        // A send after the disconnect is reported through the handler as a transfer error, not as
        // an exception.
        transport.sendMessage(request("D", "3 S", "B"));
        assertEquals("D transfer error", next());
    }

    @Test
    public void backupIsUsedWithoutPrimary() throws Exception {
        // An empty setting makes Config return null, so the selector has no primary address and
        // uses the backup.
        setting("server.sipc-proxy", "");
        setting("server.sipc-proxy-backup", "127.0.0.1:" + port);
        SipcServerSelector selector = new SipcServerSelector(listener);
        connect(selector).stop();
        // The selector's chosen address must be the backup's port.
        assertEquals(port, selector.getAddress().port);
    }
}
