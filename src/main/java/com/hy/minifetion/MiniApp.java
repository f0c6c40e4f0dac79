package com.hy.minifetion;

import android.app.Application;
import android.content.Context;

import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsDao;

/**
 * The application: hands out the application context, the current IM client and the current
 * message store.
 */
public final class MiniApp extends Application {
	private static MiniApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MiniApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The proxy API client when Preferences.isFetionApi(), else the SIP-C client.
	 */
	public static FetionClient getClient() {
		// Looked up by name until api.FetionApiClient and api.ClientHolder compile; then:
		// return Preferences.isFetionApi() ? FetionApiClient.getInstance() : ClientHolder.instance;
		try {
			if (Preferences.isFetionApi()) {
				return (FetionClient) Class.forName("com.hy.minifetion.api.FetionApiClient")
						.getMethod("getInstance").invoke(null);
			}
			return (FetionClient) Class.forName("com.hy.minifetion.api.ClientHolder")
					.getField("instance").get(null);
		} catch (Exception e) {
			throw new IllegalStateException("IM client not available", e);
		}
	}

	/**
	 * The phone's SMS store until it once refused a message, then the app's own store.
	 */
	public static SmsDao getMessageStore() {
		if (Preferences.isMessageStore()) {
			// Looked up by name until sms.SmsProvider compiles (it waits on data.FriendDatabase,
			// which waits on MiniUtils); then: return new SmsProvider();
			try {
				return (SmsDao) Class.forName("com.hy.minifetion.sms.SmsProvider").newInstance();
			} catch (Exception e) {
				// not built yet: the app's own store serves
			}
		}
		return new MessageDatabase();
	}
}
