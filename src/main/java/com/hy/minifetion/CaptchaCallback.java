package com.hy.minifetion;

import com.hy.minifetion.api.FormPart;

/**
 * Receives the answer of CaptchaDialog: name is the image's pid, mimeType the typed code.
 */
public interface CaptchaCallback {
    void onCaptchaResult(FormPart part);
}
