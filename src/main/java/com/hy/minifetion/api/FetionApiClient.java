/*
 * Sends account-authenticated GET commands to a list of HTTP hosts, syncs the returned friends and
 * groups into FriendDatabase and Preferences, sends SMS batches and delivers incoming messages.
 * Each public operation builds a query and calls sendRequest. sendRequest adds the credentials and
 * calls request on the active host, then once more on the fallback for certain failure codes. A
 * 200 or 280 reply records lastActive and activeHost and, when an online time is configured,
 * schedules KeepAliveTask under an alarm. keepAliveState tracks whether that task is running,
 * stopped or logging in. Incoming SMS found in any reply pass through handleIncomingSms to
 * FetionService, and one shared instance is reached through getInstance.
 */
package com.hy.minifetion.api;

import android.content.Intent;
import android.text.TextUtils;

import com.hy.minifetion.FetionService;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.Cord;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.util.AlarmReceiver;
import com.hy.util.HttpResult;
import com.hy.util.RandomStringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FetionApiClient implements FetionClient {
    /**
     * Counts requests that threw before any HTTP response arrived; any completed exchange resets
     * it to 0, and sendScheduledSms reports 498 once it passes 3.
     */
    private int failCount;
    /**
     * Host of the last 200 or 280 reply; pickHost(0) keeps reusing it until onRefreshFailed clears
     * it.
     */
    private String activeHost;
    /**
     * 1 while the keep-alive alarm is scheduled, 2 when stopped or after a failed login, 0 while
     * ensureLoggedIn runs; each change is also passed to MiniUtils.broadcastStatus. Starting at 2
     * lets connect log in.
     */
    private int keepAliveState;
    /**
     * Minute precision: seconds of a scheduled Date are dropped.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Base URLs in try order; the constructor always leaves at least one entry, which pickHost
     * relies on.
     */
    private ArrayList hosts;
    /**
     * Session value from the last getfriends or getfriend reply, handed to PortraitClient for
     * portrait downloads.
     */
    private String ssic;
    /**
     * Time of the last 200 or 280 reply through sendRequest; KeepAliveTask's own polls bypass it,
     * so it measures idleness of user-driven calls only.
     */
    long lastActive;

    /**
     * Hosts come from the "api_host" preference, a ";"-separated list in which only trimmed
     * entries starting with "http" are kept. If none survive, the two built-in hosts are added
     * instead, ordered by uid parity.
     */
    FetionApiClient() {
        this.hosts = new ArrayList(2);
        this.keepAliveState = 2;
        this.failCount = 0;
		String localHost = Preferences.getStringOrNull("api_host");     	
    	if (!TextUtils.isEmpty(localHost)) {
    		for (String host : localHost.split(";")) {
    			host = host.trim();
    			if (host.startsWith("http")) {
    				hosts.add(host);
    			}
    		}   		
    	}
    	if (hosts.isEmpty()) {
        // Parity spreads users over the two ports, e.g. uid 4 tries 8081 first and uid 5 tries
        // 8082 first.
        if (Preferences.getUid() % 2 == 0) {
    			hosts.add("http://minifetion.com:8081/fetion");
    			hosts.add("http://minifetion.com:8082/fetion");
        } else {
    			hosts.add("http://minifetion.com:8082/fetion");
    			hosts.add("http://minifetion.com:8081/fetion");
        }
    	}
    }

    /**
     * Performs one GET to host/cmd?query with a fresh client and returns the status plus the body
     * text. The body is read only for 200 or 280. A timeout becomes 408 and any other exception
     * 507, both counted in failCount, while any received HTTP status, even an error, resets
     * failCount.
     */
    HttpResult request(String host, String cmd, String query) {
        HttpResult result = new HttpResult();
        HttpGet post = null;
        BasicHttpParams param = new BasicHttpParams();
        // 20-second connect and read timeouts; an expired read lands in the SocketTimeoutException
        // branch as 408.
        HttpConnectionParams.setConnectionTimeout(param, 20000);
        HttpConnectionParams.setSoTimeout(param, 20000);
        HttpClient c = new DefaultHttpClient(param);
        String proxyHost = MiniUtils.getProxyHost();
        // When MiniUtils reports a proxy host, the request goes through it on port 80.
        if (proxyHost != null) {
        	HttpHost proxy = new HttpHost(proxyHost, 80);
        	c.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // query must already be URL-encoded; it is appended as it is.
        host += "/" + cmd + "?" + query;
        post = new HttpGet(host);
        post.setHeader("v", Integer.toString(MiniUtils.getVersionCode()));
        post.setHeader("User-Agent", MiniUtils.getUserAgent());        
        post.setHeader("Accept-Encoding", "gzip");
        // Keep carries the configured online time; Status is sent only when that time is positive,
        // "0" for hidden login and "400" otherwise.
        post.setHeader("Keep", String.valueOf(Preferences.getMiniOnlineTime()));
        if (Preferences.getMiniOnlineTime() > 0) {
        	post.setHeader("Status", Preferences.isHiddenLogin()?"0":"400");
        }
        // Identity headers are added only once a uid is stored, e.g. after relogin has saved one.
        if (Preferences.getUid()>0) {
            post.setHeader("Uid", String.valueOf(Preferences.getUid()));
            post.setHeader("Sid", String.valueOf(Preferences.getUsername()));
        }

        try {
            HttpResponse r = c.execute(post);
            result.statusCode = r.getStatusLine().getStatusCode();
            // 280 (kept for an offline friend) carries the per-recipient results too: see applySendResults
            if ((result.statusCode == 200) || (result.statusCode == 280)) {
                HttpEntity e = r.getEntity();
                // An unknown length (-1) is still read; only an explicit 0 is skipped, which
                // leaves text null.
                if ((e != null) && (e.getContentLength() != 0L)) {
                    StringBuffer builder = new StringBuffer();
                    InputStream is = e.getContent();
                    Header contentEncoding = r.getFirstHeader("Content-Encoding");
                    // Decompress only when the server actually answered with gzip, since asking
                    // for it does not guarantee it.
                    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip"))) {
                        is = new GZIPInputStream(is);
                    }
                    BufferedReader b = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators; JSON parsing is unaffected.
                    for (String l = null; (l = b.readLine()) != null; ) {
                    	builder.append(l);
                    }
                    b.close();
                    result.text = builder.toString();
                }
            }
            this.failCount = 0;
        } catch (SocketTimeoutException e) {
        	this.failCount += 1;
            result.statusCode = 408;
        } catch (Exception e) {
            this.failCount += 1;
            result.statusCode = 507;
        } finally {
            // Each call builds its own client, so its connections are released here whatever the
            // outcome.
            c.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Retry 0 reuses activeHost when one is known. Otherwise it uses index min(retry, size-1), so
     * with one host retry 0 and 1 both return it. With two hosts retry 1 always returns the second
     * entry, even when activeHost already is that entry.
     */
    String pickHost(int retry) {
        if ((this.activeHost == null) || (retry != 0)) {
            return (String) this.hosts.get(Math.min(retry, this.hosts.size() - 1));
        }
        return this.activeHost;
    }

    /**
     * URL-encodes a query value as UTF-8; null becomes an empty value, and if UTF-8 were
     * unsupported the raw text would be returned unchanged.
     */
    static String encode(String s) {
        if (s == null) {
            s = "";
        } else {
            try {
                s = URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            }
        }
        return s;
    }

    /**
     * Builds a JSON array with one entry per message in list order, using the contact's uri when
     * set and its number otherwise, then URL-encodes it. The order must match msgs because
     * applySendResults assigns the reply's statuses by index.
     */
    private static String encodeRecipients(List<SmsMessage> msgs) {
        JSONArray array = new JSONArray();
        Iterator<SmsMessage> iterator = msgs.iterator();
        while(iterator.hasNext()) {
        	SmsMessage msg = iterator.next();
            Buddy contact = msg.getContact();
            if (!TextUtils.isEmpty(contact.uri)) {
            	array.put(contact.uri);
            } else {
            	array.put(contact.getNumber());
            }
        }
    	return encode(array.toString());
    }

    /**
     * Hands a received SMS on only if the sender uri matches a stored friend or equals "tel:" plus
     * the user's own mobile; other senders are dropped without being stored. The message is saved
     * to the message store first, so the intent carries its id.
     */
    static void handleIncomingSms(String uri, String body, long time) {
		Buddy contact = FriendDatabase.getInstance().findFriendByUri(uri);
		if (contact == null && uri.equals("tel:"+Preferences.getMobile())) {
			contact = Buddy.getSelf();
		}
		if (contact != null) {
			uri = contact.getNumber(); // the chat keeps a friend's messages under the number
			SmsMessage msg = new SmsMessage(uri, body, time);
			msg.type = 1;
			msg.id = MiniApp.getMessageStore().insertReceived(uri, body, time, false);
			msg.setContact(contact);
			msg.setStatus(0);
	        Intent intent = new Intent("minifetion.SMS_RECEIVED");
	        intent.putExtra("sms", msg);
	        FetionService.handleIntent(MiniApp.getContext(), intent);			
		}
    }

    /**
     * content holds "ms", one status per recipient in the order encodeRecipients sent them, and
     * may hold "data" with messages that arrived meanwhile; entries of type 1 are delivered as
     * incoming SMS. A parse error stops processing but keeps the statuses already assigned.
     */
    private static void applySendResults(List<SmsMessage> msgs, String content) {
        if (!MiniUtils.isEmpty(content)) {
            try {
                JSONObject o = new JSONObject(content);
                JSONArray ids = o.getJSONArray("ms");
                for (int i = 0; i < ids.length(); i++) {
                    int status = ids.getInt(i);
                    ((SmsMessage) msgs.get(i)).status = status;
                }
            	JSONArray msgArray = o.optJSONArray("data");
            	if (msgArray != null) {
            		for (int i = 0; i < msgArray.length(); i++) {
            			o = msgArray.getJSONObject(i);
            			if (o.getInt("type") == 1) {
            				handleIncomingSms(o.getString("uri"), o.getString("msg"), o.getLong("time"));
            			}
            		}
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
	
    /**
     * Upserts every friend in ary, then removes stored friends not refreshed in this pass. A null
     * or empty array changes nothing, so an empty reply never wipes the list.
     */
    private static void saveFriends(JSONArray ary) {
        if ((ary == null) || (ary.length()==0)) {
            return;
        }
        // Checked before saving, because on a first sync there is nothing stale to remove.
        boolean empty = FriendDatabase.getInstance().isFriendsEmpty();
        // Taken before the loop, so every friend saved below gets a version (its save time) at or
        // after it.
        long time = System.currentTimeMillis();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject o;
			try {
				o = ary.getJSONObject(i);
				// A malformed entry is skipped, leaving any stored copy with its old version.
				saveFriend(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	// delete old friends which not exist in buddys list
        if (!empty) {
			FriendDatabase.getInstance().deleteFriendsOlderThan(time);
        }
        // More than 100 friends switches buddy status display off; exactly 100 leaves it as it is.
        if (ary.length() > 100) {
        	Preferences.setShowBuddyStatus(false);
        }
    }
    
    /**
     * "i" and "u" are required, so a missing one throws and skips this friend; the other fields
     * take defaults when absent. version is set to now, which saveFriends compares against its
     * start time.
     */
    private static void saveFriend(JSONObject o) {
        if (o == null)
        	return;
        try {
    		Buddy b = new Buddy();
    		b.id = o.getInt("i");
    		b.uri = o.getString("u");
    		b.nickname = o.optString("nn");
    		b.localName = o.optString("ln");
    		b.pinyin = o.optString("py");
    		b.mobile = o.optString("m");
    		b.groupId = o.optString("c");
    		b.publicNumber = o.optString("p");
    		b.relation = o.optInt("r");
    		b.icon = o.optLong("icon");
    		b.version = System.currentTimeMillis();
    		// A uri containing "sip:" yields fetionNo from between the 4-character prefix and "@",
    		// e.g. "sip:12345@x" gives "12345". Otherwise, when no mobile was given, the uri minus
    		// its 4-character scheme becomes the mobile, e.g. "tel:555" gives "555".
    		if (b.uri.indexOf("sip:") >= 0) {
    			b.fetionNo = b.uri.substring(4, b.uri.indexOf("@"));
    		} else if (TextUtils.isEmpty(b.mobile)) {
    			b.mobile = b.uri.substring(4);
    		}
    		FriendDatabase.getInstance().saveFriend(b);
        }
        catch (JSONException e) {
        	e.printStackTrace();
        }
    }

    /**
     * Every command carries the account and encrypted password, then param and, when a captcha
     * answer is given, its pid and code as they are. On -1, 400, 404, 408 or 507 it retries once
     * on pickHost(1) with "&q=1" appended. Other codes, such as 500 or 502, are returned without a
     * retry.
     */
    HttpResult sendRequest(String action, String param, Captcha part) {
        String host = pickHost(0);
        StringBuffer query = new StringBuffer();
        query.append("user=").append(encode(Preferences.getAccount()));
        query.append("&pwd=").append(encode(Preferences.getEncryptedPassword()));
        
        if (!TextUtils.isEmpty(param)) {
        	query.append("&").append(param);        	
        }
        if (part != null) {
       		query.append("&").append("pid").append("=").append(part.pid);
       		query.append("&").append("code").append("=").append(part.code);
        }
        HttpResult result = request(host, action, query.toString());
        int code = result.statusCode;
        if ((code == -1) || (code == 408) || (code == 400) || (code == 404) || (code == 507)) {
            host = pickHost(1);
            result = request(host, action, query.toString()+"&q=1");
            code = result.statusCode;
        }
        // A 200 or 280 from either attempt makes that host the active one and refreshes
        // lastActive.
        if ((code == 200) || (code == 280)) {
            lastActive = System.currentTimeMillis();
            activeHost = host;
            // Start up keep-alive task if necessary.
	        if ((Preferences.getMiniOnlineTime() > 0) && Preferences.isFetionApi() && (keepAliveState != 1)) {
	            keepAliveState = 1;
	            Runnable task = new KeepAliveTask(this);
	            // ka_interval is multiplied by 1000, so the default of 30 is passed as 30000.
	            int interval = Preferences.getInt("ka_interval", 30);
	            MiniUtils.broadcastStatus(1);
	            AlarmReceiver.schedule(task, interval * 1000, "MINI_KEEP_ONLINE");
	        }        	
        }
        return result;
    }
    
    /**
     * Saves each group in ary, then deletes stored groups whose id is not among those just saved;
     * e.g. ids 3 and 7 give "3,7". If no entry parsed, the list stays empty and nothing is
     * deleted; a null array is ignored.
     */
    private static void saveCords(JSONArray ary) {
        if (ary == null) {
            return;
        }
        StringBuffer cordIds = new StringBuffer();
        for (int j = 0; j < ary.length(); j++) {
        	try {
				JSONObject o = ary.getJSONObject(j);
	            Cord cord = new Cord();
	            cord.id = o.getInt("id");
	            cord.name = o.optString("name");
	            FriendDatabase.getInstance().saveCord(cord);
	            cordIds.append(cord.id+",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        if (cordIds.length() > 0) {
        	// Removes the trailing comma left by the loop.
        	cordIds.deleteCharAt(cordIds.length()-1);
        	FriendDatabase.getInstance().deleteCordsNotIn(cordIds.toString());
        }
    }

    public static FetionApiClient getInstance() {
        return FetionApiHolder.instance;
    }

    /**
     * Stops the keep-alive alarm and reports state 2 under the same conditions that started it; in
     * any other state nothing happens.
     */
    final void cancelKeepAlive() {
    	if ((Preferences.getMiniOnlineTime() > 0) && Preferences.isFetionApi() && (keepAliveState == 1)) {
            keepAliveState = 2;
            MiniUtils.broadcastStatus(2);
            AlarmReceiver.cancel("MINI_KEEP_ONLINE");
        }
    }

    @Override
    public final int moveBuddyToGroup(int uid, int cord, Captcha token) {
        String query = "id=" + uid + "&cord=" + cord;
        return sendRequest("buddycord", query, token).statusCode;
    }

    @Override
    public final int removeGroup(int cord, Captcha token) {
        return sendRequest("delcord", "cord=" + cord, token).statusCode;
    }

    @Override
    public final int renameBuddy(int uid, String buddyLocalName, Captcha token) {
        // The name is URL-encoded; numeric ids are appended as they are.
        String query = "id=" + uid + "&name=" + encode(buddyLocalName);
        return sendRequest("buddyname", query, token).statusCode;
    }

    @Override
    public final int replyApplication(int uid, String uri, boolean allow) {
        // agree is sent as 1 or 0, and no captcha is sent.
        String query = "uri=" + encode(uri) + "&id=" + uid + "&agree=" + (allow ? 1 : 0);
        int rc = sendRequest("applyadd", query, null).statusCode;
        return rc;
    }

    /**
     * Runs getfriends and, on 200, copies the user's profile and versions into Preferences, then
     * syncs groups before friends. A different non-zero stored uid first clears FriendDatabase, so
     * one account's friends never mix with another's. A parse failure part-way keeps the settings
     * already written and skips the sync; the status is returned either way.
     */
    @Override
    public final int relogin(Captcha token) {
        HttpResult r = sendRequest("getfriends", null, token);
        int code = r.statusCode;
        if (code == 200) {
            try {
                JSONObject o = new JSONObject(r.getText());
                JSONArray buddys = o.getJSONArray("buddys");
                JSONArray cords = o.getJSONArray("cords");
                JSONObject user = o.getJSONObject("user");
                this.ssic = user.optString("ssic");
                int uid = user.optInt("uid");
                
                int olduid = Preferences.getUid();
                if (olduid != 0 && olduid != uid) {
                	FriendDatabase.getInstance().clearAll();
                }
                Preferences.put("uri", user.optString("uri"));
                Preferences.put("impresa", user.optString("impresa"));
                Preferences.put("mobile", user.optString("mobile"));
                // Compared before the new name is stored below, so renamed reflects a change since
                // the previous sync.
                boolean renamed = !user.optString("name").equals(Preferences.getNickname());
        		Preferences.put("nickname", user.optString("name"));
        		Preferences.put("name", user.optString("truename"));
                Preferences.setUid(user.optInt("uid"));
                Preferences.setPersonalVersion(user.optInt("pv"));
                Preferences.setContactVersion(user.optInt("cv"));
                Preferences.setConfigVersion(user.optInt("cfv"));
                // Switches buddy status display on; saveFriends may switch it off again for more
                // than 100 friends.
                if (TextUtils.isEmpty(user.optString("mobile"))) {
                	Preferences.setShowBuddyStatus(true);
                }
                if (renamed && keepAliveState == 1) { // posted before this nickname was saved: again with it
                	MiniUtils.broadcastStatus(1);
                }
                saveCords(cords);
                saveFriends(buddys);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    @Override
    public final int refreshBuddy(Buddy b) {
    	HttpResult r = sendRequest("getfriend", "uri=" + encode(b.uri), null);
    	int code = r.statusCode;
    	if (code == 200) {
    		try {
    			JSONObject o = new JSONObject(r.getText());
    			saveFriend(o);
    			ssic = o.optString("ssic");
    			PortraitClient.downloadPortrait(b, ssic);
    		} catch (Exception e) {
    		}    		
    	}
    	return code;
    }

    @Override
    public final int deleteBuddy(Buddy buddy, boolean block, Captcha token) {
        // block is sent as blk=1 or 0.
        String query = "uri=" + encode(buddy.uri) + "&id=" + buddy.id + "&blk=" + (block ? 1 : 0);
        return sendRequest("delete", query, token).statusCode;
    }

    @Override
    public final int addGroup(String cord, Captcha token) {
        return sendRequest("addcord", "name=" + encode(cord), token).statusCode;
    }

    @Override
    public final int saveProfile(String name, String impresa, Captcha token) {
    	return sendRequest("userinfo", "name="+ encode(name) + "&impresa=" + encode(impresa), token).statusCode;
    }
    
    @Override
    public final int sendScheduledSms(List<SmsMessage> recipients, String contents, boolean delivery, Date scheduledDate, Captcha token) {
		String batchId = RandomStringUtil.randomString();
		StringBuffer query = new StringBuffer();
		query.append("to=").append(FetionApiClient.encodeRecipients(recipients));
		query.append("&msg=").append(FetionApiClient.encode(contents));
		query.append("&i=").append(batchId);
		if (delivery)
			query.append("&m=1");
		if (scheduledDate != null) {
			String dateStr = FetionApiClient.dateFormat.format(scheduledDate);
			query.append("&date=").append(FetionApiClient.encode(dateStr));
		}
    	HttpResult r = sendRequest("send", query.toString(), token);
    	int code = r.statusCode;
    	// failCount includes failures from earlier calls: two sends whose attempts all throw reach
    	// 4, and the second one returns 498.
    	if (this.failCount > 3) {
    		code = 498;
    	}
    	else {
        	if (code == 502) { // Bad gateway
        		// The caller sees 280; the body is not read for a 502, so no statuses are applied.
        		code = 280;
        	}
        	if ((code == 280) || (code == 200)) {
        		applySendResults(recipients, r.getText());
        	}    		
    	}
    	return code;
    }

    @Override
    public final int setPresence(boolean on) {
    	// show is sent as 1 or 0.
    	return sendRequest("smsnick", "show="+(on ? 1 : 0), null).statusCode;
    }

    @Override
    public final AddBuddyResult addBuddies(String[] uris, String[] msgs, String desc, int cord, Captcha token) {
    	AddBuddyResult result = new AddBuddyResult();
    	final StringBuffer friendBuffer = new StringBuffer();
    	final StringBuffer descBuffer = new StringBuffer();
    	int pos = 0;
    	int len = uris.length;
    	for (String uri: uris) {
    		friendBuffer.append(uri);
    		descBuffer.append(msgs[pos]);
    		pos++;
    		if(pos<len) {
    			friendBuffer.append(",");
    			descBuffer.append(",");
    		}
    	}
    	HttpResult r = sendRequest("addfriend", "friend="+ encode(friendBuffer.toString()) + "&cord=" + cord + "&desc=" + encode(desc) + "&nickname=" + encode(descBuffer.toString()), token);
        if (r.statusCode == 200 && r.getText() != null) {
            try {
            	JSONObject o = new JSONObject(r.getText());
            	int statusCode = o.optInt("ls");
            	int addStatus = o.optInt("as");
            	String message = o.optString("msg");
            	JSONArray datas = o.optJSONArray("datas");
            	if (datas != null) {
            		HashMap<String, Integer> header = new HashMap<String, Integer>();
            		for (int i=0; i<datas.length(); i++) {
            			o = datas.getJSONObject(i);
            			header.put(o.getString("uri"), o.getInt("sc"));
            		}
            		result.results = header;
            	}
            	result.statusCode = statusCode;
            	result.addStatus = addStatus;
            	result.message = message;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return result;
    }
    
    /** The portrait server's session cookie, from the last friend sync. */
    public final String getSsic() {
        return ssic;
    }

    /** A refresh found no session: the next request picks its host afresh. */
    public final void onRefreshFailed() {
        this.activeHost = null;
    }

    @Override
    public final boolean syncPortraits() {
    	// ssic is set only by relogin or refreshBuddy replies; until one succeeds, no portraits
    	// are fetched and false is returned.
    	if (TextUtils.isEmpty(ssic)) {
    		return false;
    	}
    	
    	Buddy self = Buddy.getSelf();
    	PortraitClient.downloadPortrait(self, ssic);
    		
    	// The user's own portrait comes first, then each stored friend's.
    	List<Buddy> fl = FriendDatabase.getInstance().getAllFriends();
    	for (Buddy b: fl) {
    		PortraitClient.downloadPortrait(b, ssic);
    	}
    	return true;
    }

    @Override
    public final int renameGroup(int cord, String name, Captcha token) {
    	String param = "name="+ encode(name) + "&cord=" + cord;
    	return sendRequest("cordname", param, token).statusCode;
    }

    @Override
    public final int ensureLoggedIn(Captcha token) {
    	if (Preferences.getMiniOnlineTime() > 0) {
	    	keepAliveState = 0;
	    	MiniUtils.broadcastStatus(0);
        }
    	HttpResult r = sendRequest("login", null, token);
        int code = r.statusCode;
        if (code != 200) {
        	keepAliveState = 2;
        	MiniUtils.broadcastStatus(2);
        }
        else {
        	String content = r.getText();
            if (!MiniUtils.isEmpty(content)) {
                try {
                    JSONObject o = new JSONObject(content);
                    JSONArray msgArray = o.getJSONArray("data");
                    for (int i = 0; i < msgArray.length(); i++) {
                        o = msgArray.getJSONObject(i);
                        if (o.getInt("type") == 1) {
                            handleIncomingSms(o.getString("uri"), o.getString("msg"), o.getLong("time"));
                        }
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }        	
        }
        return code;
    }
    
    @Override
    public final int fetchPublicNumber(Buddy buddy) {
    	return sendRequest("pubnum", "id="+buddy.id, null).statusCode;
    }

    @Override
    public final void disconnect() {
    	// Acts only while keep-alive runs. logout must come first, because cancelKeepAlive sets
    	// state 2 and a successful logout after that would let sendRequest schedule the alarm
    	// again.
    	if ((keepAliveState == 1) && (Preferences.getMiniOnlineTime() > 0)) {
	    	sendRequest("logout", null, null);
	    	cancelKeepAlive();
	    	MiniUtils.cancelNotification(MiniApp.getContext());
    	}
    }

    @Override
    public final int getState() {
    	// 0, 1 or 2, as described on keepAliveState.
    	return keepAliveState;
    }

    @Override
    public final void connect() {
    	// Logs in on a LoginThread only when stopped and an online time is set, so a call during
    	// login or while alive does nothing.
    	if ((keepAliveState == 2) && (Preferences.getMiniOnlineTime() > 0)) {
    		Thread t = new LoginThread(this);
    		t.start();
    	}
    }

	/**
	 * Resolves each host's name in order; the first failure ends the loop and is only printed, and
	 * nothing is returned or stored.
	 */
	public final void checkHosts() {
		try {
			for (String h: (ArrayList<String>) hosts) {
				InetAddress.getByName(new URL(h).getHost());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
