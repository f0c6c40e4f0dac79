package com.hy.minifetion.ui;

import com.hy.minifetion.CaptchaCallback;
import com.hy.minifetion.api.Captcha;

/**
 * Carries the failed task's friends, message and group into a new send, with the captcha form part
 * replacing the old target.
 */
final class InviteRetryCallback implements CaptchaCallback
{
	final InviteSendTask task;

	InviteRetryCallback(InviteSendTask paramInviteSendTask)
	{
		this.task = paramInviteSendTask;
	}

	@Override
	public final void onCaptchaResult(Captcha paramFormPart)
	{
		this.task.activity.startInvite(this.task.friends, this.task.message, this.task.groupId, paramFormPart);
	}
}
