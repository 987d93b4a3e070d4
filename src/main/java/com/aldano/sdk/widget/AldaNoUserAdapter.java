/*
 * Base adapter for IUser implementations in which every operation except isSupportMethod is an
 * empty no-op and showAccountCenter reports false, so a subclass overrides only what its channel
 * supports and must state which method names it supports.
 */
package com.aldano.sdk.widget;

import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.model.IUser;
import com.aldano.sdk.model.UserExtraData;

/**
 * 项目名称： 用户操作管理--适配
 */
public abstract class AldaNoUserAdapter implements IUser {
    /**
     * Left abstract so each subclass must decide, by method name, which IUser operations it really
     * implements.
     */
    @Override
    public abstract boolean isSupportMethod(String methodName);

    @Override
    public void login(boolean isCallLogout) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void share(NJShareInfo shareInfo) {

    }

    @Override
    public void shareWeinXin(NJShareInfo shareInfo) {

    }

    @Override
    public void submitExtraData(UserExtraData data) {

    }

    @Override
    public void exit() {

    }


    @Override
    public void queryAntiAddiction(boolean isAuth) {

    }

    @Override
    public boolean showAccountCenter() {
        // Reports that no account center was shown.
        return false;
    }

    @Override
    public void showFloatMenu() {

    }

    @Override
    public void updataFloatMenu() {

    }

    @Override
    public void hideFloatMenu() {

    }


    @Override
    public void showFloatMenu(int x, int y) {

    }
}
