/*
 * Plain holder for one upgrade descriptor: version code, download url, title, file name and change
 * log. toString joins these five fields with semicolons in that order, and unset fields print as
 * null.
 */
package com.dalralio.bookmanager.upgrade;

/**
 * Store update information for upgrade processing.
 * 
 */
public final class UpgradeInfo {

    private int versionCode;

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    private String url;

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    private String title;

    private String fileName;

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String changelog;

    public final void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public final String getChangelog() {
        return changelog;
    }

    public final String toString() {
        return versionCode + ";" + title + ";" + url + ";" + fileName + ";"
                + changelog;
    }

}
