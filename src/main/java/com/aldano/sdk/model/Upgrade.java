/*
 * Describes one update package: where to download it, its version name and code, its description,
 * and whether the update is forced.
 */
package com.aldano.sdk.model;

/**
 *
 * 更新包
 *
 */
public class Upgrade {

    private String download_url;//更新包下载地址链接
    private String version_name;//版本名
    private String update_desc;//更新描述
    /**
     * Stored as an int, not a boolean; this class does not define which values mean forced.
     */
    private int force_update;//是否强制更新
    /**
     * Numeric version code, kept apart from the display name in version_name; it is 0 when unset.
     */
    private int version_code;//version code

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getUpdate_desc() {
        return update_desc;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
