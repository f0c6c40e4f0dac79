package net.fetion.core.model;

/**
 * A group of the contact list.
 */
public class Group {
    public int id;
    public String title;

    public Group(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
