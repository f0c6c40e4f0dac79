package com.hy.minifetion.ui;

/**
 * Keeps the tab row in step with the pager, so at most one child is selected.
 */
final class TabPageListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{
	final AppDialog dialog;

	TabPageListener(AppDialog paramAppDialog)
	{
		this.dialog = paramAppDialog;
	}

	// Marks only the tab at the selected page position as selected.
	@Override
	public final void onPageSelected(int paramInt)
	{
		int i = 0;
		while (true)
		{
			// A position beyond the child count leaves every tab unselected.
			if (i >= this.dialog.tabContainer.getChildCount())
				return;
			this.dialog.tabContainer.getChildAt(i).setSelected(i == paramInt);
			i++;
		}
	}
}
