package net.im.client.bean;

/**
 * A verification the server demands: imageId names the image (the stand-in's pid), verifyCode is
 * what the user read from it.
 */
public class VerifyImage {
    public String imageId;
    public String verifyCode;

    @Override
    public String toString() {
        return "VerifyImage [imageId=" + imageId + "]";
    }
}
