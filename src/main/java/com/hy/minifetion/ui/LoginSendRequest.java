package com.hy.minifetion.ui;

import android.app.ProgressDialog;

import com.hy.minifetion.MiniApp;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.api.FetionApiClient;
import com.hy.minifetion.api.FetionClient;
import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.RequestSender;

/**
 * Login request. The status from relogin is the status of the whole attempt.
 */
final class LoginSendRequest implements RequestSender
{
	final LoginActivity activity;
	final ProgressDialog dialog;

	LoginSendRequest(LoginActivity paramLoginActivity, ProgressDialog paramProgressDialog)
	{
		this.activity = paramLoginActivity;
		this.dialog = paramProgressDialog;
	}

	@Override
	public final int send(Captcha paramFormPart)
	{
		int status;
		boolean forceMini;
		FetionClient client;
		// Only the first attempt may be forced onto the API client.
		if (this.activity.loginCount++ == 0)
			forceMini = Preferences.getBooleanOrFalse("force_mini");
		else
			forceMini = false;
		// With force_mini set, FetionApiClient is used; otherwise the app's current client is
		// used.
		if (!forceMini)
			client = MiniApp.getClient();
		else
			client = FetionApiClient.getInstance();
		
		status = client.relogin(paramFormPart);
		com.b.a.a_2.a(this.activity, 0);
		// Any failure is reported with its code, e.g. 411 gives "C411". A 411 with no stored uid
		// (0) also calls onFirstLoginRefused.
		if (status != 200)
		{
			com.b.a.a_2.a(this.activity, "FAILED", "C" + status);
			if ((status == 411) && (Preferences.getUid() == 0))
				LoginActivity.onFirstLoginRefused(this.activity);
		}
		// Runs on success and failure alike.
		if (!this.activity.isFinishing())
			this.dialog.dismiss();
		return status;
	}
}
