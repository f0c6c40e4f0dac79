package com.hy.minifetion.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hy.minifetion.R;

/**
 * The answer to the user's own friend application (notification 4, action
 * minifetion.APPLICATION_CONFIRMED with extras uri, name and agree).
 */
public class ApplyResultDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_result);
		setTitle("添加好友回复");
		Intent intent = getIntent();
		String uri = intent.getStringExtra("uri");
		String name = intent.getStringExtra("name");
		boolean agree = intent.getBooleanExtra("agree", false);
		((TextView) findViewById(R.id.text)).setText(name + (agree ? "同意" : "拒绝") + "了你的添加好友请求");
		findViewById(R.id.ok).setOnClickListener(new ApplyResultClickListener(this, agree, uri, name));
	}
}
