package com.hy.minifetion.smslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.hy.minifetion.R;

/**
 * The SMS template library by category. A chosen template comes back to the caller as the result
 * (RESULT_OK, extra EXTRA_CONTENT = its text).
 */
public class SmsTypeActivity extends Activity {

    public static final String EXTRA_CONTENT = "content";

    View progressView;
    SwipeRefreshLayout refreshLayout;
    ListView typeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_type);
        progressView = findViewById(R.id.progress);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SmsTypeRefreshListener(this));
        typeListView = (ListView) findViewById(R.id.list);
        new SmsTypeLoadTask(this, false).execute();
    }

    /** Reloads the categories from the server whatever the cache's age (refresh and retry). */
    void reload() {
        new SmsTypeLoadTask(this, true).execute();
    }

    /** A template chosen in a category's list is passed on to this screen's caller. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
