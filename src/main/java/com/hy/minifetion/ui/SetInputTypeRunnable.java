package com.hy.minifetion.ui;

final class SetInputTypeRunnable implements Runnable
{
	final LoginActivity activity;

	SetInputTypeRunnable(LoginActivity paramLoginActivity)
	{
		this.activity = paramLoginActivity;
	}

	/**
	 * Sets the account field's input type to 1 when run.
	 */
	public final void run()
	{
		this.activity.accountInput.setInputType(1);
	}
}
