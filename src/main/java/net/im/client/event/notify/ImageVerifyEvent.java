/*
 * Notify event asking for an image check, always of type IMAGE_VERIFY. It holds the image with its
 * reason and tips text, and it can also hold a target request, a dialog and a callback listener.
 * The three-argument constructor leaves verifyAction at 0 and those three fields null. The
 * six-argument constructor sets verifyAction to 1 and fills them in. Code that reads the event can
 * therefore test verifyAction before using the extra fields, though the six-argument form still
 * stores nulls if nulls are passed.
 */
package net.im.client.event.notify;

import net.im.client.bean.VerifyImage;
import net.im.client.core.dialog.Dialog;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;
import net.im.client.event.action.ActionEventListener;
import net.im.client.sipc.SipcRequest;

/**
 * 图片校验事件
 */
public final class ImageVerifyEvent extends NotifyEvent {

    /**
     * @uml.property  name="verifyTips"
     */
    public String verifyTips;

    /**
     * @uml.property  name="verifyReason"
     */
    public String verifyReason;

    /**
     * @uml.property  name="verifyImage"
     */
    public VerifyImage verifyImage;

    /**
     * 0：只有图片信息，1：附带目标请求、对话和回调
     * @uml.property  name="verifyAction"
     */
    public int verifyAction = 0;

    /**
     * @uml.property  name="targetRequest"
     */
    public SipcRequest targetRequest;

    /**
     * @uml.property  name="dialog"
     */
    public Dialog dialog;

    /**
     * @uml.property  name="callback"
     */
    public ActionEventListener callback;

    /**
     * @param verifyImage
     * @param verifyReason
     * @param verifyTips
     */
    public ImageVerifyEvent(VerifyImage verifyImage, String verifyReason, String verifyTips) {
        // verifyAction keeps its initial value 0 here.
        this.verifyImage = verifyImage;
        this.verifyReason = verifyReason;
        this.verifyTips = verifyTips;

    }

    /**
     * @param verifyImage
     * @param verifyReason
     * @param verifyTips
     * @param targetRequest
     * @param dialog
     * @param callback
     */
    public ImageVerifyEvent(VerifyImage verifyImage, String verifyReason, String verifyTips, SipcRequest targetRequest,
            Dialog dialog, ActionEventListener callback) {
        // Marks the event as one that carries a target request, dialog and callback.
        verifyAction = 1;
        this.verifyImage = verifyImage;
        this.verifyReason = verifyReason;
        this.verifyTips = verifyTips;
        this.targetRequest = targetRequest;
        this.dialog = dialog;
        this.callback = callback;
    }

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.IMAGE_VERIFY;
    }

    @Override
    public final String toString() {
        // Leaves out dialog and callback; for the three-argument form targetRequest prints as
        // "null".
        return "ImageVerifyEvent [verifyAction=" + verifyAction + ", verifyReason=" + verifyReason + ", verifyTips="
                + verifyTips + ", verifyImage=" + verifyImage + ", targetRequest=" + targetRequest + "]";
    }

}
