/*
 * Holds environment settings: an optional upgrade package, plus the guest-login and anti-addiction
 * switches stored as ints.
 */
package com.aldano.sdk.model;

/**
 * 环境配置
 *
 */
public class SDKSetting {

    /**
     * Stays null when no upgrade is set, so readers must check it before use.
     */
    private Upgrade update_info;//更新包
    private int guest_login;//是否开启游客登录

    /**
     * These switches are plain ints, and this class gives no fixed meaning to their values; an
     * unset one reads as 0.
     */
    private int open_fcm;//是否开启防沉迷
    private int  force_fcm;//是否强制防沉迷

    public Upgrade getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(Upgrade update_info) {
        this.update_info = update_info;
    }

    public int getGuest_login() {
        return guest_login;
    }

    public void setGuest_login(int guest_login) {
        this.guest_login = guest_login;
    }

    public int getOpen_fcm() {
        return open_fcm;
    }

    public void setOpen_fcm(int open_fcm) {
        this.open_fcm = open_fcm;
    }

    public int getForce_fcm() {
        return force_fcm;
    }

    public void setForce_fcm(int force_fcm) {
        this.force_fcm = force_fcm;
    }
}
