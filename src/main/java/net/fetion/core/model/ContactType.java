package net.fetion.core.model;

/**
 * Kind of a contact list entry.
 */
public enum ContactType {
    BUDDY(1);

    private final int value;

    ContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
