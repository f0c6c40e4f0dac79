package com.hy.minifetion;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hy.minifetion.api.Captcha;

/**
 * Asks for the code shown on the server's verification image. 402 asks for it, 403 follows a wrong
 * one. OK hands Captcha(pid, code) to the callback, which sends the request again with it.
 */
public final class CaptchaDialog {

    public static void showCaptchaDialog(Activity activity, int code, CaptchaCallback callback) {
        if (activity.isFinishing()) return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        layout.addView(image);
        layout.addView(input);
        // The pid arrives with the image; the code is filled in on OK.
        Captcha part = new Captcha(null, null);
        new AlertDialog.Builder(activity).setTitle(code == 403 ? "验证码错误，请重新输入" : "请输入验证码")
            .setView(layout)
            .setPositiveButton(R.string.ok, new CaptchaOkListener(part, input, callback))
            .setNegativeButton(R.string.cancel, null).show();
        new CaptchaLoadTask(image, part).execute(new Object[0]);
    }
}
