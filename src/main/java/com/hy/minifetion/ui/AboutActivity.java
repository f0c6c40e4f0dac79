/*
 * Shows the about pages in a ViewPager whose adapter and page listener get this activity, and runs
 * the update check from a button. A click shows a long "checking" toast first and hands it to
 * CheckUpdateTask along with this activity.
 */
package com.hy.minifetion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.hy.minifetion.R;

/**
 * About, help and change log in a pager, and the update check.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AboutPagerAdapter(this, this));
		pager.setOnPageChangeListener(new AboutPageListener(this, pager));
		findViewById(R.id.btnCheckUpdate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Toast toast = Toast.makeText(this, "正在检查更新...", Toast.LENGTH_LONG);
		toast.show();
		new CheckUpdateTask(this, toast).execute(new Object[0]);
	}
}
