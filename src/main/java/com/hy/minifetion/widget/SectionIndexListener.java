package com.hy.minifetion.widget;

/**
 * Called by an index bar when the user touches a section.
 */
public interface SectionIndexListener {
	void onSectionChanged(int section);
}
