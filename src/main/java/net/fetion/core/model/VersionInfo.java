package net.fetion.core.model;

/**
 * Versions of the contact list, the own profile and the user settings.
 */
public class VersionInfo {
    public int contactVersion;
    public int personalVersion;
    public int userSettingVersion;
}
