/*
 * Sends the fixed text "KTFX" to 10086 through MiniUtils.sendSms when its login-screen view is
 * tapped.
 */
package com.hy.minifetion.ui;

import android.view.View;

import com.hy.minifetion.MiniUtils;

final class Service10086ClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	Service10086ClickListener(LoginActivity paramLoginActivity)
	{
		this.activity = paramLoginActivity;
	}

	public final void onClick(View paramView)
	{
		MiniUtils.sendSms(this.activity, "10086", "KTFX");
	}
}
