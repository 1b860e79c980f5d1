/*
 * Describes one app entry by id, name, icon and store URL, and is Serializable so it can be passed
 * as a Bundle or Intent extra.
 */
package com.calralor.Model;

import java.io.Serializable;

public class MoreAppsModel implements Serializable {
    /**
     * The constructor overwrites the empty-string defaults, so a null argument leaves the field
     * null.
     */
    private String appsId = "";
    private String appsName = "";

    private String appPlayStoreUrl = "";
    /**
     * appIcon is an Integer, so it may be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer appIcon;

    public MoreAppsModel(String appsId, String appsName, Integer appIcon,String appPlayStoreUrl) {
        this.appsId = appsId;
        this.appsName = appsName;
        this.appIcon = appIcon;
        this.appPlayStoreUrl=appPlayStoreUrl;
    }

    public String getAppsId() {
        return appsId;
    }

    public void setAppsId(String appsId) {
        this.appsId = appsId;
    }

    public String getAppsName() {
        return appsName;
    }

    public void setAppsName(String appsName) {
        this.appsName = appsName;
    }

    public Integer getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Integer appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppPlayStoreUrl() {
        return appPlayStoreUrl;
    }

    public void setAppPlayStoreUrl(String appPlayStoreUrl) {
        this.appPlayStoreUrl = appPlayStoreUrl;
    }

}
