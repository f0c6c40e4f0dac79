/*
 * Drives the background picker against the local server started by StandIn, using Robolectric. The
 * settings screen must open BackgroudActivity, and each tapped row downloads and then applies its
 * image. The chat screen must then show a new background drawable each time. The second test stops
 * the server before the activity loads so the error dialog appears, then restarts it and retries
 * through the positive button. Both tests poll with waitFor because thumbnails, downloads and list
 * contents arrive after the call that starts them.
 */
package com.hy.minifetion.background;

import static com.hy.minifetion.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.ui.ChatActivity;
import com.hy.minifetion.ui.MainPreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroudActivityTest {

	/**
	 * True only when the list shows exactly three rows and every row's thumbnail already holds a
	 * BitmapDrawable. An empty list fails the final count check, so polling keeps waiting until
	 * all three images are decoded.
	 */
	private static boolean hasThumbnails(BackgroudActivity a) {
		for (int i = 0; i < a.listView.getChildCount(); i++) {
			if ( !(((ImageView) a.listView.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return a.listView.getChildCount() == 3;
	}

	@Test
	public void listsDownloadsAndAppliesBackgrounds() throws Exception {
		StandIn.start();
		Context ctx = RuntimeEnvironment.getApplication();
		MainPreferences settings = Robolectric.buildActivity(MainPreferences.class).setup().get();
		// Robolectric records the intent started by the click on the "backgrounds" preference
		// instead of launching it, so the test builds BackgroudActivity itself below.
		settings.findPreference("backgrounds").performClick(settings.getPreferenceScreen());
		assertEquals(BackgroudActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Drawable previous = null;
		// Rows 1 and 2 are applied in turn, so the second pass can check that the chat background
		// changed and that the first applied file was removed.
		for (final int n : new int[] {1, 2}) {
			final BackgroudActivity a = Robolectric.buildActivity(BackgroudActivity.class).setup().get();
			waitFor(() -> hasThumbnails(a));
			final Background item = (Background) a.adapter.getItem(n);
			// The first click on the row's action button starts the download. The second click,
			// once status reaches STATUS_FINISHED, applies the image and finishes the activity.
			a.listView.getChildAt(n).findViewById(R.id.action).performClick();
			waitFor(() -> item.status == Background.STATUS_FINISHED);
			a.listView.getChildAt(n).findViewById(R.id.action).performClick();

			// The row index picks the expected file name, e.g. n=1 gives green.png and n=2 gives
			// pink.png. The copy in the app's files dir must match the server's file byte for
			// byte.
			String name = new String[] {"blue.png", "green.png", "pink.png"}[n];
			assertTrue(a.isFinishing());
			assertEquals(name, Preferences.getStringOrNull("portrait_bg"));
			assertArrayEquals(Files.readAllBytes(new File("stubs/imserver/backgrounds", name).toPath()),
					Files.readAllBytes(ctx.getFileStreamPath(name).toPath()));
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("numbers", "13800000002")).setup().get();
			Drawable portrait = chat.findViewById(R.id.chatRoot).getBackground();
			assertNotNull(portrait);
			// The comparison is against the drawable from the previous pass, which is null on the
			// first pass. It proves the chat screen loaded the newly applied image and did not
			// reuse the earlier one.
			assertNotSame(previous, portrait);
			previous = portrait;
		}
		assertTrue("the first applied copy is removed", !ctx.getFileStreamPath("green.png").exists());
	}

	@Test
	public void retriesWhenTheServerIsDownAndNothingIsCached() throws Exception {
		// A server is started only to get a port for bg_url2, then stopped, so the first fetch
		// fails with nothing cached.
		Preferences.put("bg_url2", "http://127.0.0.1:" + StandIn.start() + "/fetion/backgrouds");
		StandIn.stop();
		final BackgroudActivity a = Robolectric.buildActivity(BackgroudActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("获取背景图失败，请重试", shadowOf(dialog).getMessage().toString());
		// Restarting the server before the retry click lets the second fetch succeed. After it,
		// the loading view must be hidden.
		StandIn.start();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.adapter.getCount() == 3);
		assertEquals(View.GONE, a.loadingView.getVisibility());
	}
}
