/*
 * Advances the dialog's pager one page, wrapping from the last page back to the first.
 */
package com.hy.minifetion.ui;

final class AutoScrollRunnable implements Runnable {
	final AppDialog dialog;

	AutoScrollRunnable(AppDialog appDialog) {
		dialog = appDialog;
	}

	@Override
	public final void run() {
		// With 3 pages, item 2 goes to (2 + 1) % 3 = 0.
		dialog.viewPager.setCurrentItem((dialog.viewPager.getCurrentItem() + 1)
				% dialog.viewPager.getAdapter().getCount());
	}
}
