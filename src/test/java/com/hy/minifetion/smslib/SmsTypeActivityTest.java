/*
 * Follows the SMS template library end to end. The chat's template button opens SmsTypeActivity's
 * categories, and a category opens SmsListActivity's templates. A picked template travels back
 * through both results into the chat input. The test then edits the served templates file to check
 * cached and reloaded lists, and checks the retry dialog shown when the server is down. setUp
 * gives each test its own copy of the templates file, named by the imserver.templates system
 * property.
 */
package com.hy.minifetion.smslib;

import static com.hy.minifetion.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.StandIn;
import com.hy.minifetion.ui.ChatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsTypeActivityTest {
    private File templates;
    /**
     * Static because the static helper openCategory stores here the intent it started; the test
     * needs that intent to deliver the template screen's result back to SmsTypeActivity.
     */
    private static Intent opened;

    @Before
    public void setUp() throws Exception {
        templates = File.createTempFile("templates", ".txt");
        templates.deleteOnExit();
        Files.copy(new File("stubs/imserver/templates.txt").toPath(), templates.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("imserver.templates", templates.getPath());
        // The cache is a process-wide handle: reopened on this test's (empty) database.
        SmsDatabase.getInstance().getDatabase().close();
    }

    /**
     * Loading is asynchronous, so the screen is returned only once its list has an adapter; the
     * intent may be null.
     */
    private static SmsTypeActivity openTypes(Intent intent) throws Exception {
        final SmsTypeActivity a = Robolectric.buildActivity(SmsTypeActivity.class, intent).setup().get();
        waitFor(() -> a.typeListView.getAdapter() != null);
        return a;
    }

    /**
     * Renders the row at position with no recycled view and reads one of its text views, text1 for
     * a category name and text2 for its count.
     */
    private static String row(ListAdapter adapter, int position, int textId) {
        return ((TextView) adapter.getView(position, null, null).findViewById(textId)).getText().toString();
    }

    /** Opens category 0 of a, returns its template screen once its list shows. */
    private static SmsListActivity openCategory(SmsTypeActivity a) throws Exception {
        // Clicking row 0 starts SmsListActivity for a result; that intent is kept in opened and
        // also used to build the screen.
        shadowOf(a.typeListView).performItemClick(0);
        opened = shadowOf(a).getNextStartedActivityForResult().intent;
        final SmsListActivity list = Robolectric.buildActivity(SmsListActivity.class, opened).setup().get();
        waitFor(() -> list.getListAdapter() != null);
        return list;
    }

    @Test
    public void categoriesTemplatesPickAndRefresh() throws Exception {
        StandIn.start();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("numbers", "13800000002")).setup().get();
        chat.findViewById(R.id.btnTemplates).performClick();
        Intent library = shadowOf(chat).getNextStartedActivityForResult().intent;
        SmsTypeActivity a = openTypes(library);
        ListAdapter types = a.typeListView.getAdapter();
        assertEquals(3, types.getCount());
        assertEquals("节日祝福", row(types, 0, android.R.id.text1));
        assertEquals("3条", row(types, 0, android.R.id.text2));
        assertEquals("1条", row(types, 2, android.R.id.text2));

        SmsListActivity list = openCategory(a);
        assertEquals(3, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(1);
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("春节快乐，阖家幸福！", picked.getStringExtra(SmsTypeActivity.EXTRA_CONTENT));
        // The pick goes back in two hops: the template list's result reaches SmsTypeActivity,
        // which finishes, and its own result is handed to the chat, filling the input.
        shadowOf(a).receiveResult(opened, Activity.RESULT_OK, picked);
        assertTrue(a.isFinishing());
        shadowOf(chat).receiveResult(library, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("春节快乐，阖家幸福！", ((TextView) chat.findViewById(R.id.inputText)).getText().toString());
        // The picked template's row, id 101, has been stored with the createTime the server gave.
        Cursor c = SmsDatabase.getInstance().getDatabase().rawQuery("SELECT createTime FROM sms WHERE _id=101", null);
        assertTrue(c.moveToFirst());
        assertEquals(1388505600000L, c.getLong(0));
        c.close();

        // The server changes one template, drops another and raises the category's version.
        String text = new String(Files.readAllBytes(templates.toPath()), StandardCharsets.UTF_8);
        // Raises category 1's version field from 1 to 2, rewrites one template and deletes the
        // whole line of template 103.
        text = text.replace("type\t1\t1\t", "type\t1\t2\t").replace("春节快乐，阖家幸福！", "新春大吉！")
                .replaceAll("sms\t103\t[^\n]*\n", "");
        Files.write(templates.toPath(), text.getBytes(StandardCharsets.UTF_8));
        a = openTypes(null);
        assertEquals("春节快乐，阖家幸福！", openCategory(a).getListAdapter().getItem(1)); // the 3-hour cache
        final SmsTypeActivity b = a;
        final ListAdapter before = b.typeListView.getAdapter();
        // reload() swaps in a new adapter, so the wait compares identity with the old one; the
        // category count then drops from 3条 to 2条.
        b.reload();
        waitFor(() -> b.typeListView.getAdapter() != before);
        assertEquals("2条", row(b.typeListView.getAdapter(), 0, android.R.id.text2));
        for (int i = 0; i < 2; i++) { // from the server, then from the cache
            list = openCategory(b);
            assertEquals(2, list.getListAdapter().getCount());
            assertEquals("新春大吉！", list.getListAdapter().getItem(1));
        }
    }

    @Test
    public void retriesWhenTheServerIsDownAndNothingIsCached() throws Exception {
        // Points the template URL at a port the server then leaves, so the first load fails: an
        // error dialog shows and the progress view is hidden. After a restart, the dialog's
        // positive button loads again, and a new adapter with three categories appears.
        Preferences.put("sms_url2", "http://127.0.0.1:" + StandIn.start() + "/service/sms");
        StandIn.stop();
        SmsTypeActivity a = openTypes(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取短信分类失败，请重试刷新", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, a.progressView.getVisibility());
        StandIn.start();
        final ListAdapter before = a.typeListView.getAdapter();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.typeListView.getAdapter() != before);
        assertEquals(3, a.typeListView.getAdapter().getCount());
    }
}
