/*
 * Notify event for a group message with group, dialog, member and message as public fields. There
 * is no constructor to set them, so they stay null until callers assign them after creating the
 * event; the type is always GROUP_MESSAGE.
 */
package net.im.client.event.notify;

import net.fetion.core.model.Group;
import net.im.client.bean.Member;
import net.fetion.core.model.Message;
import net.im.client.core.dialog.GroupDialog;
import net.im.client.event.NotifyEvent;
import net.im.client.event.NotifyEventType;

public final class GroupMessageEvent extends NotifyEvent {

    public Group group;
    public GroupDialog groupDialog;
    public Member member;
    public Message message;

    /**
     * @see NotifyEvent#getEventType()
     */
    @Override
    public final NotifyEventType getEventType() {
        return NotifyEventType.GROUP_MESSAGE;
    }

    @Override
    public final String toString() {
        return "GroupMessageEvent [group=" + group + ", groupDialog=" + groupDialog + ", member=" + member
                + ", message=" + message + ", EventType=" + NotifyEventType.GROUP_MESSAGE + "]";
    }
}
