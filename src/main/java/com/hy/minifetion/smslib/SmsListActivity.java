/*
 * Shows one category's templates and returns the tapped one's text to the caller. The category
 * from the intent is handed to an AsyncTask, which loads its messages off the UI thread. Back on
 * the UI thread it stores them in messages and lists their contents in the same order, so a row's
 * position indexes the message it shows.
 */
package com.hy.minifetion.smslib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one category (extra "type", an SmsType) through SmsRepository.loadMessages; a
 * tap returns the template's text (RESULT_OK, extra SmsTypeActivity.EXTRA_CONTENT).
 */
public class SmsListActivity extends ListActivity {

    /**
     * Empty until the load finishes; no adapter is set before then, so there are no rows to tap.
     */
    List messages = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmsType type = (SmsType) getIntent().getSerializableExtra("type");
        setTitle(type.getName());
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return SmsRepository.loadMessages((SmsType) params[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                messages = (List) result;
                List texts = new ArrayList();
                for (Object m : messages) {
                    texts.add(((SmsMessage) m).getContent());
                }
                setListAdapter(new ArrayAdapter(SmsListActivity.this, android.R.layout.simple_list_item_1, texts));
            }
        }.execute(type);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        SmsMessage message = (SmsMessage) messages.get(position);
        // The result extra uses SmsTypeActivity's key, and that screen forwards the data unchanged
        // to its own caller.
        setResult(RESULT_OK, new Intent().putExtra(SmsTypeActivity.EXTRA_CONTENT, message.getContent()));
        finish();
    }
}
