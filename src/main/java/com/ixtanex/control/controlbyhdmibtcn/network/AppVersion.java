/*
 * Plain holder of the three values from an update check, with toString listing all three.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

/**
 * The app's version as the update server's version.xml gives it.
 */
public class AppVersion {
    private int apkCode;
    private String versionName;
    private String apkUrl;

    public int getApkCode() {
        return apkCode;
    }

    public void setApkCode(int apkCode) {
        this.apkCode = apkCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * getDownLoadUrl and setApkUrl read and write the same apkUrl field, despite their differing
     * names.
     */
    public String getDownLoadUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    public String toString() {
        return "AppVersion [apkCode=" + apkCode + ", versionName=" + versionName + ", apkUrl=" + apkUrl + "]";
    }
}
