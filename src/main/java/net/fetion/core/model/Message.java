package net.fetion.core.model;

/**
 * A text message; id is the sender's message id, time when it was sent (ms).
 */
public class Message {
    public String id;
    public long time;
    private final String content;

    public Message(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Message [id=" + id + ", content=" + content + "]";
    }
}
