package net.im.client.bean;

/**
 * A member of a chat group (GroupMessageEvent).
 */
public class Member {
    public String uri;
    public String nickname;
}
