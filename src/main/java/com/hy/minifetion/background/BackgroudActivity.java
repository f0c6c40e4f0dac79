package com.hy.minifetion.background;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.hy.minifetion.PortraitLoader;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Chat backgrounds: the server's list (cached for 5 days), each row downloads its image or, once
 * downloaded, applies it as the chat background.
 */
public class BackgroudActivity extends Activity {

	View loadingView;
	SwipeRefreshLayout refreshLayout;
	ListView listView;
	BackgroundAdapter adapter;
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background);
		loadingView = findViewById(R.id.loading);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		listView = (ListView) findViewById(R.id.list);
		// The cached list shows at once; the task replaces it when the server answers.
		adapter = new BackgroundAdapter(this, BackgroundManager.loadCachedBackgrounds(this));
		listView.setAdapter(adapter);
		new BackgroundLoadTask(this, false).execute();
	}

	/** Reloads from the server whatever the cache's age (refresh and retry). */
	void loadBackgrounds() {
		new BackgroundLoadTask(this, true).execute();
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	void startDownload(Background item) {
		new DownloadTask(this, item).execute();
	}

	/** The downloaded image of an item: <external storage>/minifetion/background/<file name of its url>. */
	static File getCacheFile(Background item) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/minifetion/background");
		if ( !dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, item.url.substring(item.url.lastIndexOf('/') + 1));
	}

	/**
	 * Applies a downloaded image as the chat background: copies it into the private files under its
	 * own name, stores that name as "portrait_bg" (read by PortraitLoader and MessageAdapter) and
	 * drops PortraitLoader's cached picture.
	 */
	static void openFile(BackgroudActivity activity, File file) {
		String name = file.getName();
		try {
			FileInputStream in = new FileInputStream(file);
			FileOutputStream out = activity.openFileOutput(name, MODE_PRIVATE);
			byte[] b = new byte[8 * 1024];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			activity.showToast("设置背景失败");
			return;
		}
		String old = Preferences.getStringOrNull("portrait_bg");
		if (old != null && !old.equals(name)) {
			activity.deleteFile(old);
		}
		Preferences.put("portrait_bg", name);
		PortraitLoader.portrait = null;
		activity.showToast("已设为聊天背景");
		activity.setResult(RESULT_OK);
		activity.finish();
	}
}
