/*
 * Sends the fixed text "P" to 12520 through MiniUtils.sendSms when its login-screen view is
 * tapped.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.MiniUtils;

final class Service12520ClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	Service12520ClickListener(LoginActivity paramLoginActivity)
	{
		this.activity = paramLoginActivity;
	}

	public final void onClick(View paramView)
	{
		MiniUtils.sendSms(this.activity, "12520", "P");
	}
}
