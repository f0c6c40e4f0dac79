/*
 * Posted by ChatFlingListener, with a delay or none, so that showExtraPanel is called on the chat
 * activity from its handler.
 */
package com.hy.minifetion.ui;

final class ShowExtraPanelRunnable implements Runnable
{
    final ChatFlingListener gestureListener;
	ShowExtraPanelRunnable(ChatFlingListener gesturelistener)
	{
		super();
		this.gestureListener=gesturelistener;
	}
	public final void run()
	{
		gestureListener.activity.showExtraPanel();
	}
}
