/*
 * Sends friend invitations in the background and reports the outcome. onPreExecute shows a
 * progress dialog, doInBackground turns the chosen FriendInfo list into parallel number and name
 * arrays for the client's addBuddies call, and onPostExecute dismisses the dialog and turns the
 * AddBuddyResult into a summary, a captcha prompt or an error dialog. The friends, message, group
 * id and captcha are fixed at construction, which lets InviteRetryCallback reuse them for a retry.
 */
package com.hy.minifetion.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.hy.minifetion.CaptchaDialog;
import com.hy.minifetion.MiniApp;
import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.api.Captcha;
import com.hy.minifetion.api.AddBuddyResult;
import com.hy.minifetion.api.ResultMessages;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class InviteSendTask extends AsyncTask
{
	final InviteActivity activity;
	final List friends;
	final String message;
	final int groupId;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, so it stays null until the task has been
	 * executed.
	 */
	ProgressDialog progressDialog;
	final Captcha target;

	InviteSendTask(InviteActivity paramInviteActivity, List paramList, String paramString, int paramInt, Captcha paramFormPart)
	{
		this.activity = paramInviteActivity;
		this.friends = paramList;
		this.message = paramString;
		this.groupId = paramInt;
		this.target = paramFormPart;
	}

	protected final Object doInBackground(Object[] paramArrayOfParams)
	{
		int i = this.friends.size();
		String[] arrayOfString1 = new String[i];
		String[] arrayOfString2 = new String[i];
		
		// Index j pairs each number with its name, so for friends A and B, numbers[0] and names[0]
		// both belong to A.
		for (int j = 0; j < i; j++) {
			FriendInfo localFriendInfo = (FriendInfo)this.friends.get(j);
			arrayOfString1[j] = localFriendInfo.getNumber();
			arrayOfString2[j] = localFriendInfo.getName();
		}
		
		return MiniApp.getClient().addBuddies(arrayOfString1, arrayOfString2, this.message, this.groupId, this.target);
	}

	protected final void onPostExecute(Object paramObject)
	{
		AddBuddyResult response = (AddBuddyResult)paramObject;
		if (!this.activity.isFinishing())
			this.progressDialog.dismiss();
		Map localMap;
		if (response.statusCode == 200)
		{
			// On 200, each results entry's value is one recipient's own status, and only 200 counts
			// as success. A null map is shown as a failure with the response message.
			localMap = response.results;
			if (localMap != null)
			{
				StringBuffer failures = new StringBuffer();
				Iterator localIterator = localMap.entrySet().iterator();
				// j counts recipients whose status is 200 and k the rest; failures gets one "name:
				// reason; " line for each failure.
				int j = 0;
				int k = 0;
				while (localIterator.hasNext())
				{
					Map.Entry localEntry = (Map.Entry)localIterator.next();
					if (((Integer)localEntry.getValue()).intValue() == 200)
					{
						j++;
					}
					else
					{
						k++;
						String name = this.activity.displayNameFor((String)localEntry.getKey());
						String reason = this.activity.describeInviteCode(((Integer)localEntry.getValue()).intValue());
						failures.append(name).append(": ").append(reason).append("; \n");
					}
				}
				StringBuffer text = new StringBuffer();
				// With a single recipient one line is shown: the waiting notice on success, or
				// that recipient's failure line.
				if (localMap.size() == 1)
				{
					if (j > 0)
					{
						text.append("请求已发送，请等待对方回应");
					}
					else
					{
						text.append(failures);
					}
				}
				else
				{
					// With several recipients, statuses 200, 200 and one other give "2人邀请成功." and
					// then "1人邀请失败：", a separator and the failure line; with no failures the
					// refresh hint is added only under the Fetion API.
					if (j > 0)
					{
						text.append(j + "人邀请成功.\n");
					}
					if (k > 0)
					{
						text.append(k + "人邀请失败：\n");
						text.append("--------------------\n");
						text.append(failures);
					}
					else
					{
						if (Preferences.isFetionApi())
						{
							text.append("对方同意后请下拉刷新好友列表");
						}
					}
				}
				MiniUtils.showDialogOnUiThread(this.activity, "邀请结果", text.toString());
				// Any success resets the input, even if some recipients failed: the number field
				// becomes focusable and empty, the selection text is cleared and selectedFriends
				// is emptied.
				if (j > 0)
				{
					this.activity.selectedView.setVisibility(View.VISIBLE);
					this.activity.numberInput.setFocusable(true);
					this.activity.numberInput.setFocusableInTouchMode(true);
					this.activity.numberInput.setText("");
					this.activity.selectedView.setText("");
					this.activity.selectedFriends.clear();
				}
			}
			else
			{
				MiniUtils.showDialogOnUiThread(this.activity, "操作失败", response.message);
			}
		}
		else
		{
			InviteRetryCallback retry;
			// Codes 406, 411 and 415 each have their own dialog; any other code shows the text
			// ResultMessages gives for it.
			switch(response.statusCode)
			{
			// 402 and 403 open a captcha dialog. Its answer re-sends the same friends, message and
			// group.
			case 402:
			case 403:
				retry = new InviteRetryCallback(this);
				CaptchaDialog.showCaptchaDialog(this.activity, response.statusCode, retry);
				break;
			case 406:
				MiniUtils.showAccountNotExistDialog(this.activity);
				break;
			case 411:
				MiniUtils.showPasswordErrorDialog(this.activity);
				break;
			case 415:
				MiniUtils.showAccountLimitDialog(this.activity);
				break;
			default:
				MiniUtils.showMessageDialogOnUiThread(this.activity, ResultMessages.describeCode(response.statusCode));
			}
		}
	}

	protected final void onPreExecute()
	{
		// The last argument makes the dialog indeterminate, and this overload leaves it
		// non-cancelable until onPostExecute dismisses it.
		this.progressDialog = ProgressDialog.show(this.activity, null, "正在发送请求...", true);
	}

}
