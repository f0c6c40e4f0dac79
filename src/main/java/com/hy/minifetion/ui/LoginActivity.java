package com.hy.minifetion.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.hy.minifetion.MiniUtils;
import com.hy.minifetion.Preferences;
import com.hy.minifetion.R;
import com.hy.minifetion.api.NetworkAction;

/**
 * The launcher: account and password, login, and two buttons that prepare the service SMS
 * (open Fetion, get a password). The options menu switches the API.
 */
public final class LoginActivity extends Activity implements View.OnClickListener {
    EditText accountInput;
    EditText passwordInput;
    /**
     * Login attempts of this screen; LoginSendRequest counts them off the UI thread.
     */
    int loginCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        accountInput = (EditText)findViewById(R.id.account);
        passwordInput = (EditText)findViewById(R.id.password);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.btn10086).setOnClickListener(new Service10086ClickListener(this));
        findViewById(R.id.btn12520).setOnClickListener(new Service12520ClickListener(this));
        fillInputs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fillInputs();
    }

    /**
     * Shows the stored account and password; a first start offers the phone's own number.
     */
    private void fillInputs() {
        String account = Preferences.getAccount();
        if (TextUtils.isEmpty(account)) account = MiniUtils.getPhoneNumber();
        accountInput.setText(account);
        passwordInput.setText(Preferences.getPassword());
        // The field opens with the phone keypad; letters (email accounts) are allowed from then on.
        accountInput.post(new SetInputTypeRunnable(this));
    }

    /**
     * The login button. Account and password are stored first, because the client reads them from
     * Preferences; the uid is read before sending, since a different one afterwards marks a new user.
     */
    @Override
    public void onClick(View view) {
        Preferences.put("account", accountInput.getText().toString().trim());
        Preferences.put("password", passwordInput.getText().toString());
        ProgressDialog dialog = MiniUtils.createProgressDialog(this, "正在登录...");
        dialog.show();
        new NetworkAction(this, new LoginSendRequest(this, dialog), new LoginFinishRunnable(this, Preferences.getUid())).send();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "切换API");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            MiniUtils.showSwitchApiDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A first login (no uid yet) refused for its password may be the API's fault: the options
     * menu, which offers to switch the API, is opened. Called off the UI thread.
     */
    static void onFirstLoginRefused(LoginActivity activity) {
        activity.runOnUiThread(new OpenMenuRunnable(activity));
    }
}
