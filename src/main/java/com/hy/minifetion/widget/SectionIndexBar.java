/*
 * Draws the section labels in equal horizontal bands down the view and maps a touch's height to a
 * band index. setSections replaces the labels and redraws; setListener chooses who is told.
 * Neither call is needed before drawing, because an empty array draws nothing and a null listener
 * is skipped.
 */
package com.hy.minifetion.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of section letters; touching or dragging over a letter reports its section to the
 * SectionIndexListener.
 */
public class SectionIndexBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] sections = new String[0];
	private SectionIndexListener listener;

	public SectionIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(String[] sections) {
		this.sections = sections;
		invalidate();
	}

	public void setListener(SectionIndexListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sections.length == 0) {
			return;
		}
		// Each band is height divided by count, e.g. 260 px with 26 sections gives 10 px.
		float h = (float) getHeight() / sections.length;
		// Text size is 80% of the band height or of the width, whichever is smaller, so letters
		// fit both ways.
		paint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		for (int i = 0; i < sections.length; i++) {
			// The baseline sits 20% of a band above that band's bottom edge.
			canvas.drawText(sections[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (sections.length > 0 && getHeight() > 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			// Truncated index, e.g. y=95 with 26 sections over 260 px gives 9.5, so 9; a drag
			// below the bottom gives count or more, which the range test drops.
			int section = (int) (event.getY() * sections.length / getHeight());
			if (section >= 0 && section < sections.length && listener != null) {
				listener.onSectionChanged(section);
			}
		}
		// The touch is always consumed, so the later MOVE events of a drag keep arriving here.
		return true;
	}
}
