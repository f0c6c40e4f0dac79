/*
 * Runs a SIP-C session over a single connection: login opens it through a server selector, loops
 * on SI until sign-in succeeds or fails, then sends R and fills the profile and contact store from
 * the answer. While the session is up, Connection receives server-pushed messages and
 * onServerMessage turns them into notify events for the registered listeners. Service and message
 * methods build requests with request and form, and attach an Answer that turns one response into
 * one ActionResult; subclass overrides update the store or profile on success. The connection
 * field is shared by login, send, logout and the Connection callbacks, and send only works once
 * state is ONLINE.
 */
package net.fetion.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.transport.SipcDispatcher;
import app.net.transport.SipcTransport;
import app.net.transport.SipcServerSelector;
import app.net.transport.TransportException;

import com.hy.minifetion.MiniApp;

import net.fetion.core.action.ActionResult;
import net.fetion.core.model.Contact;
import net.fetion.core.model.Group;
import net.fetion.core.model.Message;
import net.fetion.core.model.UserProfile;
import net.fetion.core.model.VersionInfo;
import net.fetion.core.util.BuddyFactory;
import net.fetion.core.util.DefaultSipcListener;
import net.im.client.ClientContext;
import net.im.client.ClientException;
import net.im.client.LoginState;
import net.im.client.bean.VerifyImage;
import net.im.client.chain.ProtocolException;
import net.im.client.core.ResponseHandler;
import net.im.client.event.ActionEventType;
import net.im.client.event.NotifyEvent;
import net.im.client.event.action.ActionEventListener;
import net.im.client.event.action.FailureType;
import net.im.client.event.action.failure.RequestFailureEvent;
import net.im.client.event.action.failure.SipcFailureEvent;
import net.im.client.event.action.success.IntPayload;
import net.im.client.event.action.success.MapPayload;
import net.im.client.event.notify.BuddyApplicationEvent;
import net.im.client.event.notify.BuddyConfirmedEvent;
import net.im.client.event.notify.BuddyMessageEvent;
import net.im.client.event.notify.BuddyPresenceEvent;
import net.im.client.event.notify.ClientStateEvent;
import net.im.client.event.notify.ImageVerifyEvent;
import net.im.client.event.notify.LoginStateEvent;
import net.im.client.sipc.SipBody;
import net.im.client.sipc.SipHeader;
import net.im.client.sipc.SipMessage;
import net.im.client.sipc.SipcMessage;
import net.im.client.sipc.SipcRequest;

/**
 * The SIP-C client: one TCP connection (app.net.transport) to the address server.sipc-proxy names.
 * <p>
 * Requests are "METHOD fetion.com.cn SIP-C/4.0" with I, Q and a URL-encoded form as body; answers
 * carry JSON. Login: SI (sign-in: account, password [, pid, code]) gives uri, uid and the cookie
 * ssic (402 + pid: a verification is demanded, 403 wrong code, 406 no account, 411 wrong
 * password); R (register: ssic, mode, cv, pv, full) gives the profile and versions, plus groups
 * and contacts when cv differs from the server's (401 bad cookie, 403 forbidden). R with
 * expires=0 logs out. S with header N: &lt;service&gt; is a service call, M a message (both may
 * answer 402 + pid: the request goes again with headers P (pid) and V (code)). The server sends BN
 * with N: presence / application / application-result / deregistered, and M for incoming messages
 * (F sender, K message id, D time).
 */
public class SipcClient extends ClientContext {

    /**
     * Request target passed to every SipcRequest built by request(), and the domain given to the
     * UserProfile.
     */
    private static final String DOMAIN = "fetion.com.cn";

    /**
     * Raw list of DefaultSipcListener; addListener and fire both lock on the list itself, and fire
     * copies it under the lock before calling out.
     */
    private final List listeners = new ArrayList();

    /**
     * Contacts and groups: replaced as a whole by register when the server sends contacts, changed
     * piecemeal by service successes and by known(), which locks on it.
     */
    private final ContactStore store = new ContactStore();

    /**
     * Account and password come from the constructor; sign-in adds uri, uid and ssic, and register
     * adds the rest. request() adds the F header once a uri is set.
     */
    private UserProfile profile;

    /**
     * Volatile because send, isOnline and the Connection callbacks read it from threads other than
     * the one running login.
     */
    private volatile ClientState state = ClientState.OFFLINE;

    /**
     * The current connection; login sets it, and close and Connection.onDisconnected clear it only
     * while it still points at their own Connection, so an old connection cannot drop a newer one.
     */
    private volatile Connection connection;

    /**
     * Sent in R as full=1 or full=0.
     */
    private boolean fullLogin;

    private int sequence;

    /**
     * Serialises login calls so two attempts cannot each build and install a connection at the
     * same time.
     */
    private final Object loginLock = new Object();

    /**
     * Set by submitVerify for a sign-in verification event; login compares it by identity with the
     * event it just fired, right after fire returns, so a listener has to answer inside
     * onNotifyEvent or the login ends SSI_NEED_VERIFY.
     */
    private ImageVerifyEvent verifyAnswered;

    /**
     * Set by cancelVerify; checked by identity the same way, turning the login result into
     * LOGIN_CANCELED.
     */
    private ImageVerifyEvent verifyCanceled;

    /**
     * The byte parameter is not read.
     */
    public SipcClient(String account, String password, byte unused) {
        super(MiniApp.getContext());
        this.profile = new UserProfile(account, password, DOMAIN);
    }

    public void addListener(DefaultSipcListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public ContactStore getContactStore() {
        return store;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public ClientState getState() {
        return state;
    }

    /**
     * Only ONLINE counts; LOGGING and every error state are treated as offline, and send refuses
     * requests in them.
     */
    public boolean isOnline() {
        return state == ClientState.ONLINE;
    }

    /**
     * @return true while a connection is open
     */
    public boolean isConnected() {
        // The volatile field is read once so the null check and the read of open concern the same
        // Connection.
        Connection c = connection;
        return c != null && c.open;
    }

    public boolean isFullLoginRequired() {
        return fullLogin;
    }

    /**
     * A full login receives the presence of the contacts.
     */
    public void setFullLogin(boolean fullLogin) {
        this.fullLogin = fullLogin;
    }

    // ---- login, logout, state ----

    /**
     * Logs in in the background.
     */
    public void startLogin(final int mode) {
        // The LoginResult is discarded here; callers learn the outcome from the ClientStateEvent
        // that setState fires (ONLINE or LOGIN_ERROR). The timeout is 22 000 ms.
        new Thread("SipcLogin") {
            @Override
            public void run() {
                login(mode, 22 * 1000);
            }
        }.start();
    }

    /**
     * Connects, signs in and registers.
     * 
     * @param mode 400 online, 0 hidden
     * @param timeout ms for the whole login
     */
    public LoginResult login(int mode, int timeout) {
        // While one login runs, a second caller blocks here; once the first has succeeded, the
        // second returns LOGIN_SUCCESS without opening another connection.
        synchronized (loginLock) {
            if (isOnline()) {
                return LoginResult.LOGIN_SUCCESS;
            }
            // Fires a ClientStateEvent before any network work, unless the state already was
            // LOGGING.
            setState(ClientState.LOGGING);
            LoginResult result;
            // Each attempt gets a fresh Connection, so callbacks from a failed earlier attempt are
            // ignored by the connection == this checks.
            Connection c = new Connection();
            try {
                // The deadline is fixed once here and shared by the transport setup, every SI
                // retry and the R request.
                result = login(c, mode, System.currentTimeMillis() + timeout);
            } catch (Exception e) {
                // Includes JSONException from a required field (uri, uid, ssic, groups) missing in
                // an answer, which ends as OTHER_ERROR.
                e.printStackTrace();
                result = LoginResult.OTHER_ERROR;
            }
            if (result == LoginResult.LOGIN_SUCCESS) {
                setState(ClientState.ONLINE);
            } else {
                // On any failure the attempt's transport is stopped and the field cleared, so a
                // half-open connection is not left for send to use.
                close(c);
                setState(ClientState.LOGIN_ERROR);
            }
            return result;
        }
    }

    private LoginResult login(Connection c, int mode, long deadline) throws JSONException {
        // c implements SipcDispatcher.Listener and is handed to the selector along with this
        // client as context.
        SipcServerSelector selector = new SipcServerSelector(c);
        selector.setContext(this);
        try {
            c.transport = (SipcTransport) selector.createDefaultTransport();
        } catch (TransportException e) {
            // The connection field is not yet set here, so the failed attempt leaves no trace;
            // login's close then finds no transport to stop.
            return LoginResult.SSI_CONNECT_FAIL;
        }
        // Installed before start so that onMessage, which drops messages from any Connection that
        // is not current, already accepts this one.
        connection = c;
        c.transport.start();

        // sign-in
        fire(new LoginStateEvent(LoginState.SIGN_IN));
        // Both stay null on the first try, and form omits null values, so the first SI carries
        // only account and password.
        String pid = null;
        String code = null;
        JSONObject signIn;
        while (true) {
            Object r = call(c, request("SI", null,
                    form("account", profile.getAccount(), "password", profile.getPassword(), "pid", pid, "code", code)),
                    deadline);
            if (!(r instanceof SipcMessage)) {
                // A TIMEOUT from call becomes LOGIN_TIMEOUT; any transfer error becomes
                // SSI_CONNECT_FAIL.
                return r == ActionEventType.TIMEOUT ? LoginResult.LOGIN_TIMEOUT : LoginResult.SSI_CONNECT_FAIL;
            }
            SipcMessage m = (SipcMessage) r;
            int status = m.getStatusCode();
            if (status == 200) {
                signIn = json(m);
                break;
            } else if (status == 406) {
                return LoginResult.SSI_ACCOUNT_NOT_FOUND;
            } else if (status == 411) {
                return LoginResult.SSI_AUTH_FAIL;
            } else if (status == 403) {
                return LoginResult.SSI_VERIFY_FAIL;
            } else if (status != 402) {
                return LoginResult.OTHER_ERROR;
            }
            // The pid from the 402 body becomes the image id the listener answers for; if the body
            // has no pid it is the empty string.
            VerifyImage image = new VerifyImage();
            image.imageId = json(m).optString("pid");
            ImageVerifyEvent event = new ImageVerifyEvent(image, m.getStatusMessage(), "");
            fire(event);
            // Answered: the next SI carries pid and code. A second 402 repeats this, until a final
            // status or the deadline ends the loop.
            if (verifyAnswered == event) {
                pid = event.verifyImage.imageId;
                code = event.verifyImage.verifyCode;
            } else {
                return verifyCanceled == event ? LoginResult.LOGIN_CANCELED : LoginResult.SSI_NEED_VERIFY;
            }
        }
        // getString and getInt throw when the field is missing, which login(int, int) reports as
        // OTHER_ERROR.
        profile.setUri(signIn.getString("uri"));
        profile.setUserId(signIn.getInt("uid"));
        profile.setSsic(signIn.getString("ssic"));

        // register
        fire(new LoginStateEvent(LoginState.REGISTER));
        // The versions the store holds are sent as cv and pv; the versions the server answers with
        // are written into the profile's VersionInfo, not back into the store's.
        VersionInfo held = store.getVersionInfo();
        Object r = call(c, request("R", null, form("ssic", profile.getSsic(), "mode", String.valueOf(mode),
                "cv", String.valueOf(held.contactVersion), "pv", String.valueOf(held.personalVersion), "full",
                fullLogin ? "1" : "0")), deadline);
        if (!(r instanceof SipcMessage)) {
            return r == ActionEventType.TIMEOUT ? LoginResult.SIPC_TIMEOUT : LoginResult.SIPC_CONNECT_FAIL;
        }
        SipcMessage m = (SipcMessage) r;
        if (m.getStatusCode() == 401) {
            return LoginResult.SIPC_AUTH_FAIL;
        } else if (m.getStatusCode() == 403) {
            return LoginResult.SIPC_ACCOUNT_FORBIDDEN;
        } else if (m.getStatusCode() != 200) {
            return LoginResult.SIPC_REGISTER_FAIL;
        }
        // The opt methods give "" or 0 for missing fields, so a sparse 200 answer still logs in.
        JSONObject o = json(m);
        profile.setNickname(o.optString("nickname"));
        profile.setName(o.optString("name"));
        profile.setImpresa(o.optString("impresa"));
        // An empty or non-numeric mobile becomes 0 instead of failing the login.
        profile.setMobile(number(o.optString("mobile")));
        profile.setPortraitCrc(o.optLong("crc"));
        VersionInfo server = profile.getVersionInfo();
        server.contactVersion = o.optInt("cv");
        server.personalVersion = o.optInt("pv");
        server.userSettingVersion = o.optInt("sv");
        JSONArray contacts = o.optJSONArray("contacts");
        // Without contacts the store keeps what it held; with contacts, groups must also be
        // present or getJSONArray throws and the login ends OTHER_ERROR.
        if (contacts != null) {
            List groups = new ArrayList();
            JSONArray g = o.getJSONArray("groups");
            for (int i = 0; i < g.length(); i++) {
                groups.add(new Group(g.getJSONObject(i).getInt("id"), g.getJSONObject(i).getString("name")));
            }
            List list = new ArrayList();
            for (int i = 0; i < contacts.length(); i++) {
                list.add(contact(contacts.getJSONObject(i), new Contact()));
            }
            // Groups and contacts are replaced together, so the store never holds contacts from
            // one answer and groups from another.
            store.setAll(groups, list);
        }
        return LoginResult.LOGIN_SUCCESS;
    }

    public void logout() {
        // Sends the R with expires=0 without a response handler or any wait, then stops the
        // transport. The state becomes OFFLINE even when there was no connection.
        Connection c = connection;
        if (c != null) {
            try {
                c.transport.sendMessage(request("R", null, form("expires", "0")));
            } catch (ProtocolException e) {
                // closed below anyway
            }
            close(c);
        }
        setState(ClientState.OFFLINE);
    }

    /**
     * Drops the connection as broken (e.g. the network went away); an online client turns
     * CONNECTION_ERROR.
     */
    public void reportError(TransportException error) {
        // Does nothing without a connection or before its transport exists; otherwise the error is
        // handed to the transport.
        Connection c = connection;
        if (c != null && c.transport != null) {
            c.transport.raiseException(error);
        }
    }

    /**
     * Answers a verification demand with event.verifyImage.verifyCode.
     */
    public void submitVerify(ImageVerifyEvent event) {
        if (event.verifyAction == 1) {
            SipcRequest again = copy(event.targetRequest);
            again.setHeaderValue("P", event.verifyImage.imageId);
            again.setHeaderValue("V", event.verifyImage.verifyCode);
            send(again);
        } else {
            // Otherwise the event is treated as a sign-in demand; login reads this field right
            // after fire returns.
            verifyAnswered = event;
        }
    }

    /**
     * Declines a verification demand: the login ends LOGIN_CANCELED, a request VERIFY_CANCELED.
     */
    public void cancelVerify(ImageVerifyEvent event) {
        if (event.verifyAction == 1) {
            // Nothing is sent; the original request's listener gets its single result here.
            event.callback.onActionEvent(new RequestFailureEvent(FailureType.VERIFY_CANCELED, "verify canceled", null));
        } else {
            verifyCanceled = event;
        }
    }

    /**
     * The new state is stored before the event fires so listeners calling getState see it; setting
     * the same state twice fires nothing.
     */
    private void setState(ClientState newState) {
        ClientState old = state;
        state = newState;
        if (old != newState) {
            fire(new ClientStateEvent(newState));
        }
    }

    private void close(Connection c) {
        // Only the current connection clears the field, so closing an old attempt leaves a newer
        // connection in place.
        if (connection == c) {
            connection = null;
        }
        if (c.transport != null) {
            c.transport.stop();
        }
    }

    private void fire(NotifyEvent event) {
        Object[] all;
        synchronized (listeners) {
            // Listeners run outside the lock on a snapshot, so one may call addListener during an
            // event without a ConcurrentModificationException.
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            try {
                ((DefaultSipcListener) all[i]).onNotifyEvent(event);
            } catch (RuntimeException e) {
                // A RuntimeException from one listener is printed and the rest still get the
                // event.
                e.printStackTrace();
            }
        }
    }

    /**
     * What the server sends on its own.
     */
    private void onServerMessage(Connection c, SipcMessage m) throws JSONException {
        // N is read first, but M is checked before it, so an incoming message is handled whatever
        // its N header says.
        SipHeader n = m.getHeader("N");
        if ("M".equals(m.getMethod())) {
            // F is dereferenced without a check; an M without F throws, and Connection.onMessage
            // prints the exception. An unknown sender is added to the store with uid 0.
            Contact from = known(m.getHeader("F").value, 0);
            Message message = new Message(m.getBody() == null ? "" : m.getBody().getContent());
            message.id = m.getHeader("K") == null ? null : m.getHeader("K").value;
            // D is parsed as a long in the same unit as System.currentTimeMillis, which is used
            // when D is absent; a non-numeric D throws and the message is dropped.
            message.time = m.getHeader("D") == null ? System.currentTimeMillis() : Long.parseLong(m.getHeader("D").value);
            fire(new BuddyMessageEvent(from, null, message));
        } else if (n == null) {
            // Server requests that are neither M nor carry N are ignored.
            return;
        } else if (n.value.equals("presence")) {
            JSONObject o = json(m);
            Contact buddy = known(o.getString("uri"), o.optInt("uid"));
            buddy.getPresence().setStatus(o.optInt("status"));
            fire(new BuddyPresenceEvent(buddy));
        } else if (n.value.equals("application")) {
            JSONObject o = json(m);
            // Unlike presence and application-result, an applicant is built fresh and not added to
            // the store; relation status 1 marks the pending application.
            Contact buddy = BuddyFactory.fromUri(o.getString("uri"));
            buddy.setUserId(o.optInt("uid"));
            buddy.setRelationStatus(1);
            buddy.setInviteMessage(o.optString("desc"));
            fire(new BuddyApplicationEvent(buddy, o.optString("desc")));
        } else if (n.value.equals("application-result")) {
            JSONObject o = json(m);
            Contact buddy = known(o.getString("uri"), o.optInt("uid"));
            buddy.setNickname(o.optString("name"));
            // rs equal to 1 reports the application as accepted; any other value, or none, as
            // refused.
            fire(new BuddyConfirmedEvent(buddy, o.optInt("rs") == 1));
        } else if (n.value.equals("deregistered")) {
            // The server ended the session: the transport is stopped and the state becomes
            // DISCONNECTED, not CONNECTION_ERROR.
            close(c);
            setState(ClientState.DISCONNECTED);
        }
    }

    /**
     * @return the stored contact of uri, else a new one (kept in the store)
     */
    private Contact known(String uri, int uid) {
        // Holding the store lock across find and add keeps two concurrent calls for the same new
        // uri from adding it twice.
        synchronized (store) {
            Contact c = store.findContact(uri);
            if (c == null) {
                c = BuddyFactory.fromUri(uri);
                c.setUserId(uid);
                store.add(c);
            }
            return c;
        }
    }

    /**
     * Fills c in place and returns it; fields missing from o become "" or 0, overwriting whatever
     * c held. The sid is derived from the uri through BuddyFactory.
     */
    private static Contact contact(JSONObject o, Contact c) {
        c.setUserId(o.optInt("uid"));
        c.setUri(o.optString("uri"));
        c.setNickname(o.optString("nickname"));
        c.setLocalName(o.optString("localName"));
        c.setGroupId(o.optString("group"));
        c.setMobile(number(o.optString("mobile")));
        c.setImpresa(o.optString("impresa"));
        c.setRelationStatus(o.optInt("relation"));
        c.setPortraitCrc(o.optLong("crc"));
        c.setSid(BuddyFactory.fromUri(c.getUri()).getSid());
        return c;
    }

    private static long number(String s) {
        try {
            // Null, "" and text such as "12a" all give 0.
            return s == null || s.length() == 0 ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject json(SipcMessage m) throws JSONException {
        // A null or blank body yields an empty JSONObject, so opt lookups return defaults while
        // get lookups throw JSONException.
        String body = m.getBody() == null ? "" : m.getBody().getContent().trim();
        return body.length() == 0 ? new JSONObject() : new JSONObject(body);
    }

    /**
     * @param kv names and values; a null value is left out
     */
    private static String form(String... kv) {
        // Takes name, value pairs; an odd count throws ArrayIndexOutOfBoundsException. Example:
        // form("account", "a b", "pid", null) gives "account=a+b", since URLEncoder writes a space
        // as + and the null pid is left out.
        StringBuilder b = new StringBuilder();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    b.append(b.length() > 0 ? "&" : "").append(kv[i]).append('=')
                            .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    /**
     * Synchronised so concurrent callers get distinct numbers: the first request of a client gets
     * I: 1 and Q: 1 SI if it is SI. SI goes out before the profile has a uri, so it normally lacks
     * F.
     */
    private synchronized SipcRequest request(String method, String service, String body) {
        int n = ++sequence;
        SipcRequest request = new SipcRequest(method, DOMAIN);
        if (profile.getUri() != null) {
            request.addHeader(new SipHeader("F", profile.getUri()));
        }
        request.addHeader(new SipHeader("I", Integer.toString(n)));
        request.addHeader(new SipHeader("Q", n + " " + method));
        if (service != null) {
            request.addHeader(new SipHeader("N", service));
        }
        request.setBody(new SipBody(body));
        return request;
    }

    private SipcRequest copy(SipcRequest old) {
        SipcRequest request = request(old.getMethod(), null, old.getBody().getContent());
        for (Iterator it = old.getHeaders().iterator(); it.hasNext();) {
            SipHeader h = (SipHeader) it.next();
            if (!h.name.equals("I") && !h.name.equals("Q") && !h.name.equals("L")) {
                request.setHeaderValue(h.name, h.value);
            }
        }
        request.setResponseHandler(old.getResponseHandler());
        // The Answer is pointed at the copy so that another 402 on the resent request resends the
        // copy, not the original.
        if (old.getResponseHandler() instanceof Answer) {
            ((Answer) old.getResponseHandler()).request = request;
        }
        return request;
    }

    /**
     * Sends and waits for the answer.
     * 
     * @return the response, or ActionEventType.TIMEOUT / TRANSFER_ERROR
     */
    private Object call(Connection c, SipcRequest request, long deadline) {
        // One queue per call; the first outcome posted by the handler is the one returned, and any
        // later ones are ignored.
        final BlockingQueue<Object> answer = new LinkedBlockingQueue<Object>();
        request.setResponseHandler(new ResponseHandler() {
            public void onResponse(SipcMessage response) {
                answer.add(response);
            }

            public void onTimeout() {
                answer.add(ActionEventType.TIMEOUT);
            }

            public void onTransferFailed() {
                answer.add(ActionEventType.TRANSFER_ERROR);
            }

            public void onException(Throwable cause) {
                answer.add(ActionEventType.TRANSFER_ERROR);
            }

            public void onClosed() {
                answer.add(ActionEventType.TRANSFER_ERROR);
            }
        });
        try {
            c.transport.sendMessage(request);
            // The wait is the time left before the deadline; past it, poll(0) returns at once and
            // null becomes TIMEOUT. Interruption is also reported as TIMEOUT.
            Object r = answer.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            return r == null ? ActionEventType.TIMEOUT : r;
        } catch (ProtocolException e) {
            return ActionEventType.TRANSFER_ERROR;
        } catch (InterruptedException e) {
            return ActionEventType.TIMEOUT;
        }
    }

    /**
     * Sends on the current connection; offline the request fails at once as a transfer error.
     */
    private void send(SipcRequest request) {
        Connection c = connection;
        // Requires ONLINE, not just a connection, which is why login uses call() while still
        // LOGGING. Failures here reach the handler on the calling thread, before send returns.
        if (c == null || !isOnline()) {
            request.getResponseHandler().onTransferFailed();
            return;
        }
        try {
            c.transport.sendMessage(request);
        } catch (ProtocolException e) {
            request.getResponseHandler().onTransferFailed();
        }
    }

    // ---- services ----

    /**
     * Turns the one outcome of a request into one result for the listener. 200 gives
     * success(200), 280 success(280); 402 raises an ImageVerifyEvent for the request.
     */
    private class Answer implements ResponseHandler {
        /**
         * The request is set by send(String, String, String, Answer) and moved to the copy by
         * copy(), so a 402 event always refers to the request last sent.
         */
        final ActionEventListener listener;
        SipcRequest request;

        Answer(ActionEventListener listener) {
            this.listener = listener;
        }

        /**
         * Subclasses override this to update the store or profile and then call it; a
         * JSONException thrown in an override turns a 200 or 280 into a REQEUST_FAIL failure.
         */
        ActionResult success(SipcMessage response) throws JSONException {
            return new IntPayload(response.getStatusCode());
        }

        public void onResponse(SipcMessage response) {
            int code = response.getStatusCode();
            ActionResult result;
            try {
                if (code == 200 || code == 280) {
                    result = success(response);
                } else if (code == 402) {
                    VerifyImage image = new VerifyImage();
                    image.imageId = json(response).optString("pid");
                    // No result reaches the listener yet; it comes later from the resent request's
                    // answer or from cancelVerify.
                    fire(new ImageVerifyEvent(image, response.getStatusMessage(), "", request, null, listener));
                    return;
                } else {
                    // Codes are mapped by failure(); for example 405 gives BUDDY_NOT_FOUND and 500
                    // falls to SIPC_FAIL.
                    result = new SipcFailureEvent(failure(code), response);
                }
            } catch (JSONException e) {
                result = new SipcFailureEvent(FailureType.REQEUST_FAIL, response);
            }
            listener.onActionEvent(result);
        }

        public void onTimeout() {
            listener.onActionEvent(new ActionResult(ActionEventType.TIMEOUT));
        }

        public void onTransferFailed() {
            listener.onActionEvent(new ActionResult(ActionEventType.TRANSFER_ERROR));
        }

        public void onException(Throwable cause) {
            listener.onActionEvent(new ActionResult(ActionEventType.TRANSFER_ERROR));
        }

        public void onClosed() {
            listener.onActionEvent(new ActionResult(ActionEventType.TRANSFER_ERROR));
        }
    }

    private static FailureType failure(int code) {
        // Unlisted codes map to SIPC_FAIL; 409 maps to REQEUST_FAIL.
        switch (code) {
        case 405:
            return FailureType.BUDDY_NOT_FOUND;
        case 414:
            return FailureType.USER_NOT_FOUND;
        case 412:
            return FailureType.BUDDY_BLOCKED;
        case 531:
            return FailureType.INVALID_SEND_DATE;
        case 409:
            return FailureType.REQEUST_FAIL;
        default:
            return FailureType.SIPC_FAIL;
        }
    }

    private void send(String method, String service, String body, Answer answer) {
        SipcRequest request = request(method, service, body);
        // The Answer must know its request before sending, since a 402 can arrive on another
        // thread as soon as the request is out.
        answer.request = request;
        request.setResponseHandler(answer);
        send(request);
    }

    private void service(String name, ActionEventListener listener, String... kv) {
        // An S request with header N naming the service and the form as body; the listener gets
        // the status code on 200 or 280.
        send("S", name, form(kv), new Answer(listener));
    }

    private static String uid(Contact c) {
        return Integer.toString(c.getUserId());
    }

    /**
     * sms "0" is a chat message, "1" an SMS. A null date or message id is left out of the form; a
     * date is formatted as yyyy-MM-dd HH:mm in the default time zone.
     */
    private void message(Contact to, Message m, String sms, Date date, ActionEventListener listener) {
        send("M", null, form("to", to.getUri(), "id", m.id, "text", m.getContent(), "sms", sms, "date",
                date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)), new Answer(listener));
    }

    public void sendChatMessage(Contact to, Message m, ActionEventListener listener) {
        message(to, m, "0", null, listener);
    }

    public void sendSmsMessage(Contact to, Message m, ActionEventListener listener) {
        message(to, m, "1", null, listener);
    }

    public void sendToSelf(Message m, ActionEventListener listener) {
        // A fresh contact built from the own uri, sent as SMS; the store is not consulted.
        message(BuddyFactory.fromUri(profile.getUri()), m, "1", null, listener);
    }

    /**
     * One request for all recipients; success when every one was accepted.
     */
    public void scheduleSms(Message m, Date date, List receivers, ActionEventListener listener) {
        // Recipient uris are joined with commas before URL encoding, so two receivers give
        // "uriA,uriB", sent as uriA%2CuriB. An empty list still sends to=""; a null date throws
        // before anything is sent.
        StringBuilder to = new StringBuilder();
        for (Iterator it = receivers.iterator(); it.hasNext();) {
            to.append(to.length() > 0 ? "," : "").append(((Contact) it.next()).getUri());
        }
        send("M", null, form("to", to.toString(), "id", m.id, "text", m.getContent(), "sms", "1", "date",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)), new Answer(listener));
    }

    /**
     * Adds a group named name.
     */
    public void addGroup(String name, ActionEventListener listener) {
        send("S", "AddGroup", form("name", name), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // The answer must carry the new id; without it getInt throws, the group is not
                // added and the listener gets REQEUST_FAIL although the server answered success.
                store.addGroup(new Group(json(response).getInt("id"), json(response).optString("name")));
                return super.success(response);
            }
        });
    }

    public void renameGroup(final Group group, final String name, ActionEventListener listener) {
        send("S", "RenameGroup", form("id", Integer.toString(group.id), "name", name), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // Only the stored copy of the group is renamed, and only when the store still has
                // it; the caller's group object is left as it was.
                Group g = store.findGroup(group.id);
                if (g != null) {
                    g.title = name;
                }
                return super.success(response);
            }
        });
    }

    public void deleteGroup(final Group group, ActionEventListener listener) {
        send("S", "DeleteGroup", form("id", Integer.toString(group.id)), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // The group leaves the store only after the server confirms.
                store.removeGroup(group.id);
                return super.success(response);
            }
        });
    }

    /**
     * Asks each number (mobile or fetion number) to become a buddy; success carries a MapPayload
     * number to status (200 asked, 414 no such user, 409 refused).
     */
    public void addBuddies(String[] numbers, String[] names, Group group, String desc, ActionEventListener listener) {
        // A null names or desc is left out of the form; a null group is sent as 0.
        send("S", "AddBuddy", form("numbers", join(numbers), "names", join(names), "group",
                group == null ? "0" : Integer.toString(group.id), "desc", desc), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                Map map = new HashMap();
                // Each entry of results maps its uri to its status code; a missing results array
                // makes the listener get REQEUST_FAIL.
                JSONArray a = json(response).getJSONArray("results");
                for (int i = 0; i < a.length(); i++) {
                    map.put(a.getJSONObject(i).getString("uri"), Integer.valueOf(a.getJSONObject(i).getInt("sc")));
                }
                return new MapPayload(map);
            }
        });
    }

    private static String join(String[] values) {
        // A null array returns null, so form omits the field; null elements become empty, so {"a",
        // null, "c"} gives "a,,c".
        if (values == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            b.append(i > 0 ? "," : "").append(values[i] == null ? "" : values[i]);
        }
        return b.toString();
    }

    /**
     * Takes the buddy off the own list.
     */
    public void deleteContact(final Contact c, ActionEventListener listener) {
        send("S", "DeleteBuddy", form("uid", uid(c)), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // The contact leaves the store only after the server confirms.
                store.remove(c.getUri());
                return super.success(response);
            }
        });
    }

    /**
     * Takes oneself off the buddy's list.
     */
    public void removeContactRelation(Contact c, ActionEventListener listener) {
        // The store is not changed by this or the following service calls.
        service("RemoveRelation", listener, "uid", uid(c));
    }

    public void moveContact(Contact c, Group group, ActionEventListener listener) {
        service("MoveBuddy", listener, "uid", uid(c), "group", Integer.toString(group.id));
    }

    public void renameContact(Contact c, String name, ActionEventListener listener) {
        service("RenameBuddy", listener, "uid", uid(c), "name", name);
    }

    /**
     * Asks the buddy to show his mobile number (the public number).
     */
    public void requestMobile(Contact c, ActionEventListener listener) {
        service("RequestMobile", listener, "uid", uid(c));
    }

    /**
     * Accepts the buddy's application.
     */
    public void acceptApplication(Contact c, ActionEventListener listener) {
        service("HandleApplication", listener, "uid", uid(c), "agree", "1");
    }

    /**
     * Refuses the buddy's application.
     */
    public void refuseApplication(Contact c, ActionEventListener listener) {
        service("HandleApplication", listener, "uid", uid(c), "agree", "0");
    }

    public void permitContact(Contact c, ActionEventListener listener) {
        service("PermitBuddy", listener, "uid", uid(c));
    }

    /**
     * Fills c with the server's data of its uri.
     */
    public void fetchContactInfo(final Contact c, ActionEventListener listener) {
        send("S", "GetContactInfo", form("uri", c.getUri()), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // contact() overwrites the local name and group with "" when the server omits
                // them; the values saved here are put back in that case.
                String local = c.getLocalName();
                String group = c.getGroupId();
                contact(json(response), c);
                if (c.getLocalName().length() == 0 && local != null) {
                    c.setLocalName(local);
                }
                if (c.getGroupId().length() == 0 && group != null) {
                    c.setGroupId(group);
                }
                return super.success(response);
            }
        });
    }

    /**
     * Saves the profile: nickname = getProfile().getNewNickname(), impresa = the text.
     */
    public void saveProfile(final String impresa, ActionEventListener listener) {
        send("S", "SetProfile", form("nickname", profile.getNewNickname(), "impresa", impresa), new Answer(listener) {
            ActionResult success(SipcMessage response) throws JSONException {
                // The local profile takes the new nickname and impresa only after the server
                // confirms.
                profile.setNickname(profile.getNewNickname());
                profile.setImpresa(impresa);
                return super.success(response);
            }
        });
    }

    /**
     * The user switch kept on the server.
     */
    public void setPresence(boolean on, ActionEventListener listener) {
        service("SetUserSwitch", listener, "on", on ? "1" : "0");
    }

    /**
     * The client's side of one connection.
     */
    private final class Connection implements SipcDispatcher.Listener {
        /**
         * Set by login once the selector has created it; open turns false only in onDisconnected.
         */
        SipcTransport transport;
        volatile boolean open = true;

        public void onMessage(SipMessage message) {
            // Messages from a Connection that is no longer current are dropped; exceptions from
            // handling one, such as a missing header or bad JSON, are printed and not rethrown.
            if (connection == this && message instanceof SipcMessage) {
                try {
                    onServerMessage(this, (SipcMessage) message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onDisconnected(ClientException cause) {
            // Only the current connection clears the field, and only an ONLINE client turns
            // CONNECTION_ERROR; a drop during LOGGING leaves the state to login.
            open = false;
            if (connection == this) {
                connection = null;
                if (state == ClientState.ONLINE) {
                    setState(ClientState.CONNECTION_ERROR);
                }
            }
        }
    }
}
