/*
 * The OK button of CaptchaDialog stores the trimmed input as the Captcha code, beside whatever pid
 * CaptchaLoadTask has set, then passes the Captcha to the callback.
 */
package com.hy.minifetion;

import android.content.DialogInterface;
import android.widget.EditText;

import com.hy.minifetion.api.Captcha;

final class CaptchaOkListener implements DialogInterface.OnClickListener {
    final Captcha part;
    final EditText input;
    final CaptchaCallback callback;

    CaptchaOkListener(Captcha part, EditText input, CaptchaCallback callback) {
        this.part = part;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        part.code = input.getText().toString().trim();
        callback.onCaptchaResult(part);
    }
}
