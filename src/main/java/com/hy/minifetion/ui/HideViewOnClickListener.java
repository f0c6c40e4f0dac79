/*
 * A click swaps a popup row from its collapsed form to its expanded form: the tapped view hides
 * and the holder's expandedView shows.
 */
package com.hy.minifetion.ui;

import android.view.View;

final class HideViewOnClickListener implements View.OnClickListener {
	final PopupActivity activity;
	final ViewHolder holder;

	 HideViewOnClickListener(ViewHolder viewHolder, PopupActivity popupActivity) {
		holder = viewHolder;
		activity = popupActivity;
	}

	@Override
	public final void onClick(View v) {
		// GONE, unlike INVISIBLE, also frees the view's layout space.
		v.setVisibility(View.GONE);
		holder.expandedView.setVisibility(View.VISIBLE);
	}
}
