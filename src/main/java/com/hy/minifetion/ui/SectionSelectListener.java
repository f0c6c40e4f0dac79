/*
 * Turns a section index from the index widget into a list position through the activity's section
 * adapter, then scrolls the list there with setSelection.
 */
package com.hy.minifetion.ui;

import com.hy.minifetion.widget.SectionIndexListener;

final class SectionSelectListener implements SectionIndexListener
{
	final ContactPickerActivity activity;
	SectionSelectListener(ContactPickerActivity contactpickeractivity)
	{
		super();
		this.activity=contactpickeractivity;
	}
	public final void onSectionChanged(int i)
	{
		int j = activity.sectionAdapter.getPositionForSection(i);
		activity.listView.setSelection(j);
	}
}
