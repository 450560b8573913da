package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

/**
 * The newest app version the server offers (mode checkversion2, and appVer of a login reply). It
 * travels between screens as a Serializable Intent extra.
 */
public class AppVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Display name of the version.
     */
    private String Version;

    private int VersionCode;

    /**
     * Installed versions below this one must update.
     */
    private int MustUpdateVersion;

    /**
     * URL of the APK.
     */
    private String Link;

    /**
     * File name the APK is saved under.
     */
    private String AppName;

    /**
     * Set by the app when the installed version is below MustUpdateVersion.
     */
    private boolean MustUpdate;

    public String getVersion() {
        return Version;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public int getMustUpdateVersion() {
        return MustUpdateVersion;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public boolean isMustUpdate() {
        return MustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        MustUpdate = mustUpdate;
    }
}
