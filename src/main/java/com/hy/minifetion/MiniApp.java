package com.hy.minifetion;

import android.app.Application;
import android.content.Context;

import com.hy.minifetion.api.ClientHolder;
import com.hy.minifetion.api.FetionApiClient;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.data.MessageDatabase;
import com.hy.minifetion.sms.SmsDao;
import com.hy.minifetion.sms.SmsProvider;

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
		return Preferences.isFetionApi() ? FetionApiClient.getInstance() : ClientHolder.instance;
	}

	/**
	 * The phone's SMS store until it once refused a message, then the app's own store.
	 */
	public static SmsDao getMessageStore() {
		if (Preferences.isMessageStore()) {
			return new SmsProvider();
		}
		return new MessageDatabase();
	}
}
