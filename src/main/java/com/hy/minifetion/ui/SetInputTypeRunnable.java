package com.hy.minifetion.ui;

import android.text.InputType;

final class SetInputTypeRunnable implements Runnable
{
	final LoginActivity activity;

	SetInputTypeRunnable(LoginActivity paramLoginActivity)
	{
		this.activity = paramLoginActivity;
	}

	/**
	 * Sets the account field's input type to plain text when run.
	 */
	public final void run()
	{
		this.activity.accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
	}
}
