package com.hy.minifetion.ui;

/**
 * Posted by ChatFlingListener to open the chat extra panel on the activity handler's thread.
 */
final class ScrollChatRunnable implements Runnable
{
    final ChatFlingListener gestureListener;
	ScrollChatRunnable(ChatFlingListener gesturelistener)
	{
		super();
		this.gestureListener=gesturelistener;
	}
	public final void run()
	{
		gestureListener.activity.showExtraPanel();
	}
}
