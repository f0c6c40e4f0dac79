package com.hy.minifetion;

import com.hy.minifetion.api.Captcha;

/**
 * Receives the answer of CaptchaDialog: the image's pid and the typed code.
 */
public interface CaptchaCallback {
    void onCaptchaResult(Captcha part);
}
