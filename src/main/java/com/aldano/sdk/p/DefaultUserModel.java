/*
 * Maps the user-facing SDK interface onto DefaultSDKHandler. Constructing the model runs the
 * handler's initSDK. Most overrides call the AldaNoUserAdapter version first and then the
 * handler's matching method. Sharing, data reporting, the two auth calls and the visibility query
 * skip the superclass and go straight to the handler. isSupportMethod answers from a fixed list of
 * names, not from which methods are overridden here.
 */
package com.aldano.sdk.p;

import android.app.Activity;

import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.model.UserExtraData;
import com.aldano.sdk.utils.ArraysUtil;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.widget.AldaNoUserAdapter;

public class DefaultUserModel extends AldaNoUserAdapter {
    /**
     * These are the only names isSupportMethod accepts. "share", "shareWeinXin" and the float-menu
     * methods are overridden below but not listed, so they are reported as unsupported.
     */
    private String[] supportedMethods = new String[]{"login", "switchLogin", "logout", "exit", "submitExtraData",
            "realNameRegister", "queryAntiAddiction", "userAuth", "queryUserAuthStatus"};

    public DefaultUserModel(Activity context) {
        // Construction starts the handler's background install scan and sends its init success
        // callback, so handler install checks answer false until a model has been created.
        LogUtil.i("DefaultUserModel   用户模块初始化");
        //初始化内部单例类
        DefaultSDKHandler.getInstance().initSDK();
    }

    /**
     * 展示登录界面
     * isClosable 登录界面是否可以关闭
     */
    @Override
    public void login(boolean isClosable) {
        // The superclass runs first, then the handler opens the login screen.
        super.login(isClosable);
        DefaultSDKHandler.getInstance().login(isClosable);
    }

    /**
     * 用户登出操作
     * 清除本地信息
     */
    @Override
    public void logout() {
        super.logout();
        DefaultSDKHandler.getInstance().logout();
    }

    /**
     * 应用退出
     */
    @Override
    public void exit() {
        super.exit();
        DefaultSDKHandler.getInstance().exit();
    }

    /**
     * 进入SDK的用户中心
     */
    @Override
    public boolean showAccountCenter() {
        super.showAccountCenter();
        return DefaultSDKHandler.getInstance().showAccountCenter();
    }

    /**
     * 用户数据上报接口
     */
    @Override
    public void submitExtraData(UserExtraData extraData) {
        // No superclass call here, and the handler only logs.
        DefaultSDKHandler.getInstance().submitExtraData(extraData);
    }

    /**
     * 查询防沉迷
     */
    @Override
    public void queryAntiAddiction(boolean isAuth) {
        super.queryAntiAddiction(isAuth);
        DefaultSDKHandler.getInstance().queryAntiAddiction(isAuth);
    }

    /**
     * 显示悬浮按钮
     */
    @Override
    public void showFloatMenu() {
        super.showFloatMenu();
        DefaultSDKHandler.getInstance().showFloatMenu();
    }

    /**
     * 显示悬浮按钮
     *
     * @param lastPosX 悬浮的X位置
     * @param lastPosY 悬浮的Y位置
     */
    @Override
    public void showFloatMenu(int lastPosX, int lastPosY) {
        super.showFloatMenu(lastPosX, lastPosY);
        DefaultSDKHandler.getInstance().showFloatMenu(lastPosX, lastPosY);
    }

    @Override
    public void hideFloatMenu() {
        super.hideFloatMenu();
        DefaultSDKHandler.getInstance().hideFloatMenu();
    }


    /**
     * 获取 MainActivity的可见状态
     */
    @Override
    public boolean getMainActivityVisible() {
        return DefaultSDKHandler.getInstance().getMainActivityVisible();
    }

    /**
     * 刷新悬浮按钮
     */
    @Override
    public void updataFloatMenu() {
        super.updataFloatMenu();
        DefaultSDKHandler.getInstance().updataFloatMenu();
    }

    /**
     * 是否有指定功能
     * method 方法名
     */
    @Override
    public boolean isSupportMethod(String method) {
        // Checks method against supportedMethods through ArraysUtil.contain. Names outside the
        // list, such as "share" or "pay", are treated as unsupported.
        return ArraysUtil.contain(supportedMethods, method);
    }

    /**
      * 分享功能
      */
    @Override
     public void share(NJShareInfo shareInfo){
        // Goes straight to the handler, so a null shareInfo throws there at its log call.
        DefaultSDKHandler.getInstance().share(shareInfo);
    }

    /**
     * 分享到微信
     */
    @Override
    public void shareWeinXin(NJShareInfo shareInfo) {
        DefaultSDKHandler.getInstance().shareWeinXin(shareInfo);
    }

    @Override
    public void queryUserAuthStatus(int authType, AuthUser.IAuthQueryListener authListener) {
        DefaultSDKHandler.getInstance().queryUserAuthStatus(authType, authListener);
    }

    @Override
    public void userAuth(final int authType, final AuthUser.IAuthBindListener authListener) {
        DefaultSDKHandler.getInstance().userAuth(authType, authListener);
    }
}
