/*
 * Runs an emotion pack through its whole life against an ImServer serving a temporary copy of the
 * stub pack files. The catalogue lists two packs. Installing the first one sends a broadcast and
 * makes EmotionParser render "[微笑]" as an ImageSpan. The chat panel then gets one tab whose grid
 * inserts the symbol and whose backspace deletes it whole. Editing packs.txt makes the row offer
 * an update. Restoring the file and uninstalling returns the parser and panel to plain text and no
 * tabs. AsyncTasks run inline and the main looper is idled after each action, so each result can
 * be asserted at once.
 */
package com.hy.minifetion.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.sms.MessageAdapter;
import com.hy.minifetion.sms.SmsMessage;
import com.hy.minifetion.ui.ChatActivity;

import imserver.ImServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Check of [emotion]: catalogue, install, panel, insert/backspace, update offer, uninstall. */
@RunWith(RobolectricTestRunner.class)
public class EmotionManageTest {

    /**
     * Runs every task queued on the main looper, including AsyncTask result callbacks, before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh row view for position i on each call, so it reflects the adapter's current
     * data and not a stale child view.
     */
    private static String row(EmotionManageActivity a, int i, int id) {
        return ((TextView) a.adapter.getView(i, null, a.listView).findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first GridView in the tree, or null when there is none.
     * A leaf that is not a ViewGroup ends its loop at once.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    /**
     * Sends DOWN then UP with the same timestamp at (0,0), so the view's own touch handling runs
     * and not only a click listener.
     */
    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void installShowInPanelOfferUpdateAndUninstall() throws Exception {
        // Running AsyncTask bodies on the calling thread makes fetches and installs finish within
        // the click, leaving only main-looper posts for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Working on a temporary copy lets the test rewrite packs.txt without changing the stub
        // files.
        File dir = Files.createTempDirectory("packs").toFile();
        for (String f : new String[] {"packs.txt", "faces.apk", "animals.apk"})
            Files.copy(new File("stubs/imserver/emotions", f).toPath(), new File(dir, f).toPath());
        // Port 0 lets ImServer pick a free port, which getPort reads back for the emotion_url
        // preference.
        ImServer server = ImServer.start(0);
        server.setEmotionDir(dir);
        Application app = RuntimeEnvironment.getApplication();
        try {
            Preferences.put("emotion_url", "http://127.0.0.1:" + server.getPort() + "/fetion/emotions");
            EmotionManageActivity a = Robolectric.buildActivity(EmotionManageActivity.class).setup().get();
            idle();
            assertEquals(2, a.adapter.getCount());
            assertEquals("表情", row(a, 0, R.id.name));
            assertEquals("下载", row(a, 0, R.id.button));

            a.adapter.getView(0, null, a.listView).findViewById(R.id.button).performClick();
            idle();
            assertEquals("已安装", row(a, 0, R.id.size));
            assertEquals("移除", row(a, 0, R.id.button));
            // The first recorded broadcast must be the one the install sent.
            assertEquals("minifetion.EMOTION_UPDATED", shadowOf(app).getBroadcastIntents().get(0).getAction());
            Spanned shown = (Spanned) EmotionParser.getInstance(app).parse("好[微笑]");
            assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

            // the chat's panel has the pack's tab; a tap inserts the emoticon, backspace takes it whole
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                    new Intent().putExtra("numbers", "13800000002")).setup().get();
            idle();
            chat.findViewById(R.id.btnEmotion).performClick(); // the panel shows and lays out its pages
            // Advancing 200 ms of virtual time lets delayed posts for showing and laying out the
            // panel run before its fragment is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            EmotionFragment panel = (EmotionFragment) chat.getSupportFragmentManager().findFragmentById(R.id.inputPanel);
            assertEquals(1, ((LinearLayout) panel.getView().findViewById(R.id.emotionTabs)).getChildCount());
            EditText input = (EditText) chat.findViewById(R.id.inputText);
            input.setText("a");
            input.setSelection(1);
            // With the caret at 1, tapping grid item 0 inserts the symbol after "a", giving
            // "a[微笑]" with exactly one ImageSpan.
            grid(panel.getView()).performItemClick(null, 0, 0);
            assertEquals("a[微笑]", input.getText().toString());
            assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
            // the message as its bubble shows it
            ListView bubbleList = (ListView) chat.findViewById(R.id.messageList);
            MessageAdapter bubbles = (MessageAdapter) ((HeaderViewListAdapter) bubbleList.getAdapter()).getWrappedAdapter();
            // Passing the typed text through MessageAdapter checks that chat bubbles also render
            // the symbol as an image.
            bubbles.appendAll(Arrays.asList(new SmsMessage("13800000002", input.getText().toString(), 1L)));
            Spanned bubble = (Spanned) ((TextView) bubbles.getView(0, null, bubbleList).findViewById(R.id.content)).getText();
            assertEquals(1, bubble.getSpans(0, bubble.length(), ImageSpan.class).length);
            // One backspace must remove the whole "[微笑]", not just its last character, leaving
            // "a".
            press(panel.getView().findViewById(R.id.btnBackspace));
            assertEquals("a", input.getText().toString());

            // a newer version on the server offers the update
            File packs = new File(dir, "packs.txt");
            String list = new String(Files.readAllBytes(packs.toPath()), StandardCharsets.UTF_8);
            // Changing "1|1|faces" to "1|2|faces" in the catalogue makes the installed pack's
            // button read 更新 after reload. The original text is kept in list so it can be
            // restored.
            Files.write(packs.toPath(), list.replace("1|1|faces", "1|2|faces").getBytes(StandardCharsets.UTF_8));
            a.reload();
            idle();
            assertEquals("更新", row(a, 0, R.id.button));

            // back to version 1, then uninstall: the symbols show as text again
            Files.write(packs.toPath(), list.getBytes(StandardCharsets.UTF_8));
            a.reload();
            idle();
            Button remove = (Button) a.listView.getAdapter().getView(0, null, a.listView).findViewById(R.id.button);
            remove.performClick();
            idle();
            assertEquals("下载", row(a, 0, R.id.button));
            assertFalse(EmotionParser.getInstance(app).parse("[微笑]") instanceof Spanned);
            assertTrue(EmotionParser.getInstance(app).getProviders().isEmpty());
            // The panel fragment is looked up again so the assertion reads whatever fragment now
            // sits in inputPanel. Its tab strip must have no children.
            EmotionFragment reloaded = (EmotionFragment) chat.getSupportFragmentManager().findFragmentById(R.id.inputPanel);
            assertEquals(0, ((LinearLayout) reloaded.getView().findViewById(R.id.emotionTabs)).getChildCount());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }
}
