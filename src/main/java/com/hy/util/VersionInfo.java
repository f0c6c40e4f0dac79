/*
 * Plain data for one available release, shown by the update dialog.
 */
package com.hy.util;

final class VersionInfo {
    int versionCode;
    String versionName;
    String description;
    String changelog;
    String url;
    String marketUrl;
    String name;
}
