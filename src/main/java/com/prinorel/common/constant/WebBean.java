/*
 * Filled by Gson from the data field of the app/detail reply; any field may be null.
 */
package com.prinorel.common.constant;

/** The app detail: the page to show, the newest version and the path of its APK. */
public class WebBean {
    public String url;
    public String appDownloads;
    public String topUrl;
}
