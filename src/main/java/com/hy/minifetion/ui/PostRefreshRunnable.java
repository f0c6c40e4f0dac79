/*
 * Posted by RefreshThread so refreshList runs after portraits are synced and the avatar cache is
 * cleared.
 */
package com.hy.minifetion.ui;

final class PostRefreshRunnable implements Runnable
{
	final RefreshThread thread;
	PostRefreshRunnable(RefreshThread paramRefreshThread)
	{
		super();
		thread=paramRefreshThread;

	}
	public final void run()
	{
		thread.task.activity.refreshList();
	}
}
