/*
 * Share content filled by the game and handed to the share sheet inside an Intent. pattenConfig
 * lists the targets the sheet offers; null offers all of them.
 */
package com.aldano.sdk.common;

import java.io.Serializable;
import java.util.List;

/**
 * A plain holder with no checks. Every field may stay null, and each setter stores the value
 * exactly as given. Being Serializable, it can only be carried if every field value is
 * serializable as well.
 */
public class NJShareInfo implements Serializable {

    private String title;
    private String content;
    private String shareUrl;
    private String imagePath;
    private NJShareInfoType shareInfoType;
    private NJSharePattern sharePattern;
    /**
     * Serialization writes this list with its runtime class, so it must be a serializable
     * implementation such as ArrayList. The getter returns this same list object, so changes made
     * to it after setPattenConfig still show in this info.
     */
    private List<NJSharePattern> pattenConfig;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public NJShareInfoType getShareInfoType() {
        return shareInfoType;
    }

    public void setShareInfoType(NJShareInfoType shareInfoType) {
        this.shareInfoType = shareInfoType;
    }

    public NJSharePattern getSharePattern() {
        return sharePattern;
    }

    public void setSharePattern(NJSharePattern sharePattern) {
        this.sharePattern = sharePattern;
    }

    public List<NJSharePattern> getPattenConfig() {
        return pattenConfig;
    }

    public void setPattenConfig(List<NJSharePattern> pattenConfig) {
        this.pattenConfig = pattenConfig;
    }

    /**
     * Strings are wrapped in single quotes, while the enums and the list print through their own
     * toString. A null field prints as null.
     */
    @Override
    public String toString() {
        return "NJShareInfo{title='" + title + "', content='" + content + "', shareUrl='" + shareUrl
                + "', imagePath='" + imagePath + "', shareInfoType=" + shareInfoType
                + ", sharePattern=" + sharePattern + ", pattenConfig=" + pattenConfig + '}';
    }
}
