package com.ads;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds one entry of the list that AppListLoader.loadApps parses; lists of these travel as a
 * Serializable extra in the Intent that opens AppDialog.
 */
public final class AppInfo implements Serializable {
    /**
     * NoticeTask compares this with the stored "notice_id", so a notice is shown only if its id is
     * higher than any shown before.
     */
    private int id;
    private String name;
    /**
     * Transient, so the bitmap is not serialized into the Intent extra and is null after the list
     * is read back; loadIconBitmap can supply it again.
     */
    private transient Bitmap icon;
    private String version;
    private String description;
    private String detail;
    private String url;
    private String iconUrl;
    private long size;
    /**
     * When non-empty and installed on the device, loadApps leaves the entry out.
     */
    private String pkg;
    /**
     * Type 1 marks notices: NoticeTask keeps only these, and AppListTask drops them when the list
     * has more than one entry.
     */
    private int type;
    
    public final String getName() {
        return this.name;
    }
    
    public final void setId(int id) {
        this.id = id;
    }
    
    public final void setSize(long size) {
        this.size = size;
    }
    
    public final void setIcon(Bitmap icon) {
        this.icon = icon;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
    public final String getVersion() {
        return this.version;
    }
    
    public final void setType(int type) {
        this.type = type;
    }
    
    public final void setVersion(String version) {
        this.version = version;
    }
    
    public final String getDescription() {
        return this.description;
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }
    
    public final String getDetail() {
        return this.detail;
    }
    
    public final void setDetail(String detail) {
        this.detail = detail;
    }
    
    public final String getUrl() {
        return this.url;
    }
    
    public final void setUrl(String url) {
        this.url = url;
    }
    
    public final String getIconUrl() {
        return this.iconUrl;
    }
    
    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    
    public final long getSize() {
        return this.size;
    }
    
    public final void setPkg(String pkg) {
        this.pkg = pkg;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getType() {
        return this.type;
    }
    
    public final Bitmap getIcon() {
        return this.icon;
    }
    
    public final String getPkg() {
        return this.pkg;
    }
}
