/*
 * A contact-list entry, or a stranger known only by uri, held as plain mutable fields with getters
 * and setters. The only logic is getDisplayName, which picks the best name to show, and toString,
 * which reads the presence status. The presence starts as an empty Presence, so its status reads 0
 * until someone sets it. The type stays BUDDY and the permission stays 1, because the class has no
 * setter for either.
 */
package net.fetion.core.model;

/**
 * An entry of the contact list (or a stranger known only by uri). Relation status: 0 buddy, 1
 * asked and not yet answered, 2 refused. sid is the fetion number (0 for a tel: contact).
 */
public class Contact {
    private int userId;
    private String uri;
    private String nickname;
    private String localName;
    private String groupId;
    private long mobile;
    private String impresa;
    /**
     * No setter exists, so every Contact reports BUDDY.
     */
    private ContactType type = ContactType.BUDDY;
    private int relationStatus;
    /**
     * Starts at 1, and no setter in this class changes it.
     */
    private int permission = 1;
    private long sid;
    private String inviteMessage;
    private long portraitCrc;
    /**
     * Created with the contact, so toString can read getStatus() without a null check unless
     * setPresence(null) was called.
     */
    private Presence presence = new Presence();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return the local name, else the nickname, else the number in the uri; null if none
     */
    public String getDisplayName() {
        // An empty local name counts as unset and falls through to the nickname; the nickname
        // below is handled the same way.
        if (localName != null && localName.length() > 0) {
            return localName;
        }
        if (nickname != null && nickname.length() > 0) {
            return nickname;
        }
        // For a uri of "tel:13800000000" with no names set, this returns "13800000000".
        if (uri != null && uri.startsWith("tel:")) {
            return uri.substring(4);
        }
        if (uri != null && uri.startsWith("sip:") && uri.indexOf('@') > 4) {
            return uri.substring(4, uri.indexOf('@'));
        }
        return null;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getImpresa() {
        return impresa;
    }

    public void setImpresa(String impresa) {
        this.impresa = impresa;
    }

    public ContactType getType() {
        return type;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public int getPermission() {
        return permission;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public long getPortraitCrc() {
        return portraitCrc;
    }

    public void setPortraitCrc(long portraitCrc) {
        this.portraitCrc = portraitCrc;
    }

    public Presence getPresence() {
        return presence;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    @Override
    public String toString() {
        // Dereferences presence, so this throws if the presence was set to null.
        return "Contact [userId=" + userId + ", uri=" + uri + ", presence=" + presence.getStatus() + "]";
    }
}
