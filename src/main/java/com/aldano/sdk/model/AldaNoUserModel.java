/*
 * Plain holder for a signed-in user's account data, filled and read through setters and getters
 * with no checks; unset strings stay null and unset ints stay 0.
 */
package com.aldano.sdk.model;

/**
 * 用户信息
 *
 */
public class AldaNoUserModel {

    private String account;
    private String actoken;
    private int user_type;
    private String phone;
    private String token;
    private int safe_level;
    private int fcm;

    /**
     * Prints every field, including phone and both token strings. safe_level is quoted like the
     * strings even though it is an int, so a level of 2 prints as safe_level='2'. A null string
     * prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "AldaNoUserModel{" +
                "account='" + account + '\'' +
                ", actoken='" + actoken + '\'' +
                ", user_type=" + user_type +
                ", phone='" + phone + '\'' +
                ", token='" + token + '\'' +
                ", safe_level='" + safe_level + '\'' +
                ", fcm=" + fcm +
                '}';
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getActoken() {
        return actoken;
    }

    public void setActoken(String actoken) {
        this.actoken = actoken;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSafe_level() {
        return safe_level;
    }

    public void setSafe_level(int safe_level) {
        this.safe_level = safe_level;
    }

    public int getFcm() {
        return fcm;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }
}
