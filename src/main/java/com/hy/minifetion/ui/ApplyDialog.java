/*
 * Shows an incoming friend request built from the intent's uid, uri and desc, with accept and
 * reject buttons whose listeners get the uid and uri.
 */
package com.hy.minifetion.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hy.minifetion.R;

/**
 * A friend application (notification 3, action minifetion.BUDDY_APPLICATION with extras uid, uri
 * and desc): accept or reject it.
 */
public class ApplyDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply);
		setTitle("添加好友请求");
		Intent intent = getIntent();
		int uid = intent.getIntExtra("uid", 0);
		String uri = intent.getStringExtra("uri");
		String desc = intent.getStringExtra("desc");
		((TextView) findViewById(R.id.text)).setText(numberOf(uri) + " 想添加你为飞信好友，是否同意？\n" + (desc == null ? "" : desc));
		findViewById(R.id.accept).setOnClickListener(new ApplyConfirmClickListener(this, uid, uri));
		findViewById(R.id.reject).setOnClickListener(new ApplyRejectClickListener(this, uid, uri));
	}

	/** "sip:123@host" or "tel:123" gives 123. */
	static String numberOf(String uri) {
		if (uri == null) {
			return "";
		}
		int colon = uri.indexOf(':');
		int at = uri.indexOf('@');
		// The number runs from after the first colon to the '@' when one follows it, else to the
		// end: "sip:123@host" gives colon 3, at 7 and substring(4, 7) = "123"; "tel:123" has at
		// -1, so it is substring(4, 7) = "123" too.
		return uri.substring(colon + 1, at > colon ? at : uri.length());
	}

	static void startApply(ApplyDialog dialog, int uid, String uri, boolean accept) {
		new ApplyTask(dialog, uid, uri, accept).execute();
		// The dialog closes at once, and ApplyTask runs on after it.
		dialog.finish();
	}
}
