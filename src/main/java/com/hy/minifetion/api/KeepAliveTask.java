/*
 * Polls the server for notifications on behalf of a FetionApiClient, acts on each one, then stops
 * keep-alive after inactivity. run calls the client's request directly with freshly built
 * credentials, trying pickHost(0) and then pickHost(1). These polls therefore leave lastActive,
 * activeHost and the alarm untouched. Each item in the reply's "data" is handled by its type: SMS
 * delivery, a notification, cancelling keep-alive, or updating a friend's mobile.
 */
package com.hy.minifetion.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.ui.ApplyDialog;
import com.hy.minifetion.ui.ApplyResultDialog;
import com.hy.util.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

final class KeepAliveTask implements Runnable {
	final FetionApiClient owner;
	
	KeepAliveTask(FetionApiClient client) {
		this.owner = client;
	}

	@Override
    public final void run() {
        String query;
		try {
	    	// Credentials are built here because request, unlike sendRequest, adds none.
	    	query = "user="+ FetionApiClient.encode(Preferences.getAccount()) + "&pwd=" + FetionApiClient.encode(Preferences.getEncryptedPassword());
	    	HttpResult r = this.owner.request(this.owner.pickHost(0), "getnotify", query);
	    	// Any non-200 status triggers the single retry, a wider rule than sendRequest's list
	    	// of codes.
	    	if (r.statusCode != 200) {
	        	r = this.owner.request(this.owner.pickHost(1), "getnotify", query);
	        }
	    	if (r.statusCode == 200 && !TextUtils.isEmpty(r.getText())) {
	            JSONObject responseObj = new JSONObject(r.getText());
	            // The body's own "rc" must also be 200 before any item is handled.
	            if (responseObj.optInt("rc") == 200) {
	            	JSONArray data = responseObj.getJSONArray("data");
	            	for (int i=0; i<data.length(); i++) {
	            		responseObj = data.getJSONObject(i);
		            	int type = responseObj.getInt("type");
		            	switch (type) {
		            		case 1: //SMS
		            			FetionApiClient.handleIncomingSms(responseObj.getString("uri"), responseObj.getString("msg"), responseObj.getLong("time"));
		            			break;
		            			
		            		// Friend application: posts notification 3, which opens ApplyDialog
		            		// with the applicant's uid, uri and description.
		            		case 2: {
			            		int uid = responseObj.optInt("uid");
			            		String uri = responseObj.getString("uri");
			            		String desc = responseObj.getString("desc");
		                        Context context = MiniApp.getContext();                        
		                        Intent intent = new Intent(context, ApplyDialog.class);
		                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		                        intent.setAction("minifetion.BUDDY_APPLICATION");
		                        intent.putExtra("uid", uid);
		                        intent.putExtra("uri", uri);
		                        intent.putExtra("desc", desc);
		                        MiniUtils.postNotification(context, intent, 3, "添加好友请求", desc, "想添加你为飞信好友，是否同意？");
		            		}
		            			
		            			break;
		            			
		            		// Reply to the user's own application: "rs" of 1 means agreed, and
		            		// notification 4 opens ApplyResultDialog.
		            		case 3: {
			            		int result = responseObj.getInt("rs");
			            		String uri = responseObj.getString("uri");
			            		String name = responseObj.optString("name");
			            		boolean agree = (result==1);
		                        Context context = MiniApp.getContext();
		                        Intent intent = new Intent(context, ApplyResultDialog.class);
		                        intent.setAction("minifetion.APPLICATION_CONFIRMED");
		                        intent.putExtra("uri", uri);
		                        intent.putExtra("name", name);
		                        intent.putExtra("agree", agree);
		                        MiniUtils.postNotification(context, intent, 4, "添加好友回复", name, (agree?"同意":"拒绝")+"了你的添加好友请求");
		            		}
		            			
		            			break;
		            			
		            		// Stops the keep-alive alarm without sending logout; the idle check
		            		// below still runs.
		            		case 4:
		            			this.owner.cancelKeepAlive();
		            			break;
		            			
		            		// Updates the friend with this uid; an absent "m" stores an empty
		            		// string.
		            		case 5: {		            			
		            			int uid = responseObj.optInt("uid");
		            			String mobile = responseObj.optString("m");
		            			Buddy b = FriendDatabase.getInstance().findFriendById(uid);
		            			b.setMobile(mobile);
		            			FriendDatabase.getInstance().updateFriend(b);
		            		}
		            			break;
		            			
		            		default:
		            			break;
		            	}
	            	}
	            }
	    	}
		} catch (Exception e) {
			// Any exception drops the rest of the batch, but the idle check below runs regardless.
			e.printStackTrace();
		}
		// Shut down keep alive if necessary.
        long current = System.currentTimeMillis();
        int keepAlive = Preferences.getMiniOnlineTime();
        // Online time is in minutes: with 10, more than 600000 ms since the last user-driven
        // success disconnects. With 0, disconnect is called but does nothing, since it requires a
        // positive online time.
        if (current - this.owner.lastActive > keepAlive * 60 * 1000) {
        	this.owner.disconnect();
        }
    }
}
