/*
 * Serializable model of one SMS template category in the smstype table. It carries both the
 * server's version and the version whose messages are cached on the device, and
 * SmsRepository.loadMessages compares the two to decide whether to download again. lastUpdate
 * records the type-list fetch that last wrote the row, and loadTypes deletes rows whose mark is
 * older than its current fetch.
 */
package com.hy.minifetion.smslib;

import java.io.Serializable;

public final class SmsType implements Serializable {

    /**
     * Public as well as exposed through getters; this is the _id key of smstype and the type
     * column of sms.
     */
    public int id;

    public String name;

    // version on server
    private long serverVersion;

    // version on device
    private long version;

    // the last updated date
    private long lastUpdate;

    private int bookmark;

    // count of messages in current type
    private int smsCount;

    // order index, the descending order of the index
    private int orderIndex;

    /**
     * Used for types parsed from the server; every other field stays 0 or null until it is set.
     */
    public SmsType(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    /**
     * Used by cursorToType, which fills every field from a row.
     */
    public SmsType() {
        super();
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getOrderIndex() {
        return this.orderIndex;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public final long getServerVersion() {
        return this.serverVersion;
    }

    public final void setServerVersion(long serverVersion) {
        this.serverVersion = serverVersion;
    }

    public final int getBookmark() {
        return bookmark;
    }

    public final void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public final long getLastUpdate() {
        return this.lastUpdate;
    }

    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final long getVersion() {
        return this.version;
    }

    public final void setVersion(long version) {
        this.version = version;
    }

    public final int getSmsCount() {
        return this.smsCount;
    }

    public final void setSmsCount(int smsCount) {
        this.smsCount = smsCount;
    }
}
