/*
 * Holds the signed-in user's state. The account, password and domain come from the constructor,
 * and the other fields start at zero or null until setters fill them. The version numbers live in
 * one VersionInfo object, which callers change through its public fields instead of replacing it.
 * newNickname is kept apart from nickname, so a pending change does not overwrite the current
 * value.
 */
package net.fetion.core.model;

/**
 * The logged-in user: account and password for the sign-in, what sign-in and register hand back,
 * and the server's versions. getSsic() is the sign-in cookie (ssic) the portrait server
 * takes. setNewNickname sets the nickname a profile save (SipcClient.saveProfile) stores.
 */
public class UserProfile {
    /**
     * Final and taken from the constructor's sid argument; no setter can change it.
     */
    private final String account;
    /**
     * Not final, unlike account and domain, so a new password can be stored without building a new
     * profile.
     */
    private String password;
    private final String domain;
    private int userId;
    private String uri;
    private String nickname;
    private String name;
    private String impresa;
    private long mobile;
    private long portraitCrc;
    private String ssic;
    private String newNickname;
    /**
     * A single instance per profile with no setter, so callers update the version counters in
     * place.
     */
    private final VersionInfo versionInfo = new VersionInfo();

    /**
     * Only these three values are set here; userId, mobile and portraitCrc start at 0, and the
     * strings start as null.
     */
    public UserProfile(String sid, String pwd, String domain) {
        this.account = sid;
        this.password = pwd;
        this.domain = domain;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImpresa() {
        return impresa;
    }

    public void setImpresa(String impresa) {
        this.impresa = impresa;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public long getPortraitCrc() {
        return portraitCrc;
    }

    public void setPortraitCrc(long portraitCrc) {
        this.portraitCrc = portraitCrc;
    }

    public String getSsic() {
        return ssic;
    }

    public void setSsic(String ssic) {
        this.ssic = ssic;
    }

    public String getNewNickname() {
        return newNickname;
    }

    public void setNewNickname(String newNickname) {
        this.newNickname = newNickname;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
