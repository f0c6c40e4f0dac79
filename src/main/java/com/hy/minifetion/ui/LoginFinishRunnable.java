/*
 * Finishes a successful login by opening FriendListActivity and closing the login screen, with
 * extra setup when the uid differs from the stored one.
 */
package com.hy.minifetion.ui;

import android.content.Intent;

import com.hy.minifetion.AppConfig;
import com.hy.minifetion.Preferences;

final class LoginFinishRunnable implements Runnable
{
	final LoginActivity activity;
	final int userId;

	LoginFinishRunnable(LoginActivity paramLoginActivity, int paramInt)
	{
		this.activity = paramLoginActivity;
		this.userId = paramInt;
	}

	public final void run()
	{
		boolean isNewUser;
		// Any mismatch counts as a new user, including a stored uid of 0.
		if (Preferences.getUid() != this.userId)
			isNewUser = true;
		else
			isNewUser = false;
		if (isNewUser)
		{
			com.b.a.a_2.a(this.activity, "LOGIN");
			// Resetting last_update_config to 0 comes before AppConfig.update for the new account.
			Preferences.put("last_update_config", Long.valueOf(0L));
			AppConfig.update(this.activity);
		}
		Intent localIntent = new Intent(this.activity, FriendListActivity.class);
		localIntent.setAction("minifetion.LOGINED");
		// CLEAR_TOP removes activities above an existing FriendListActivity; the "new" extra
		// carries the new-user flag.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		localIntent.putExtra("new", isNewUser);
		this.activity.startActivity(localIntent);
		this.activity.finish();
	}
}
