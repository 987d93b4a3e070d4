/*
 * Fronts the user component. init fetches component type 1 from ComponentFactory as an IUser, and
 * every other method forwards to it. Before init, or if the factory gives null, actions do nothing
 * and queries return false. Only the float-menu show and update calls go through runOnMainThread.
 * hideFloatMenu and all other calls run on the caller's thread, so callers must pick the right
 * thread themselves.
 */
package com.aldano.sdk.model;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.utils.ComponentFactory;
import com.aldano.sdk.utils.LogUtil;

/**
 * 用户模块
 *
 */
public class AldaNoUser {
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static AldaNoUser instance = null;
    /**
     * Null until init runs; every method below checks it before use.
     */
    private IUser userComponent;

    private AldaNoUser() {
    }

    public static AldaNoUser getInstance() {
        if (instance == null) {
            instance = new AldaNoUser();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // Calling init again reassigns the field to whatever the factory returns at that time.
        LogUtil.i("AldaNoUser   加载SDK用户模块");
        // 用户组件类型
        userComponent = (IUser) ComponentFactory.getInstance().initComponent(AldaNoGameSDK.TYPE_USER);
    }

    /**
     * 登录接口
     *
     * @param isChangeAccount 是否切换账号
     */
    public void login(boolean isChangeAccount) {
        if (userComponent != null) {
            userComponent.login(isChangeAccount);
        }
    }

    /**
     * 退出账号
     */
    public void logout() {
        if(userComponent!=null){
            userComponent.logout();
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatMenu() {
        if (userComponent != null) {
            // Run through runOnMainThread, not directly on the caller's thread.
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userComponent.showFloatMenu();
                }
            });
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatMenu(final int x,final int y) {
        if (userComponent != null) {
            // x and y are final so the Runnable can capture them; they are passed on unchanged as
            // the menu offsets.
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userComponent.showFloatMenu(x,y);
                }
            });


        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatMenu() {
        if(userComponent!=null) {
            // Unlike the show and update calls, this runs directly on the caller's thread.
            userComponent.hideFloatMenu();
        }
    }

    /**
     *更新悬浮框
     */
    public void updataFloatMenu() {
        if (userComponent != null) {
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userComponent.updataFloatMenu();
                }
            });
        }
    }

    /**
     * 提交客户端角色数据
     */
    public void submitExtraData(UserExtraData data) {
        if (userComponent != null) {
            userComponent.submitExtraData(data);
        }
    }

    /**
     * 分享
     */
    public void share(NJShareInfo info) {
        if (userComponent != null) {
            userComponent.share( info);
        }
    }

    /**
     *分享到微信
     */
    public void shareWeinXin(NJShareInfo info) {
        if (userComponent != null) {
            userComponent.shareWeinXin(info);
        }
    }

    /**
     * 退出游戏
     */
    public void exit() {
        if (userComponent != null) {
            userComponent.exit();
        }
    }

    /**
     * 查询防沉迷
     */
    public void queryAntiAddiction(boolean isAuth) {
        if (userComponent != null) {
            userComponent.queryAntiAddiction(isAuth);
        }
    }

    /**
     * 用户认证
     * @param type 认证类型
     * @param authBindListener 监听事件
     */
    public void userAuth(final int type, final AuthUser.IAuthBindListener authBindListener) {
        if (userComponent != null) {
            userComponent.userAuth(type,authBindListener);
        }
    }

    /**
     * 查询认证
     * @param type 认证类型
     * @param listener 监听事件
     */
    public void queryUserAuthStatus(int type, final AuthUser.IAuthQueryListener listener) {
        if (userComponent != null) {
            userComponent.queryUserAuthStatus(type,listener);
        }
    }

    /**
     * 展示账户中心
     */
    public void showAccountCenter() {
        if (userComponent != null) {
            // The component's boolean result is dropped, so callers cannot learn whether the
            // account center opened.
            userComponent.showAccountCenter();
        }
    }

    /**
     * 获取主界面是否可见的标记
     */
    public boolean getMainActivityVisible() {
        // With no component, the main screen is reported as not visible.
        if (userComponent == null) return false;
        return userComponent.getMainActivityVisible();
    }

    /**
     * 是否支持 Logout 方法。
     */
    public boolean hasLogout(){
        if (userComponent == null)  return false;
        // Support is checked by method name, so these string literals must match the IUser method
        // names the component recognises; a null component always counts as unsupported.
        return userComponent.isSupportMethod("logout");

    }
    /**
     * 是否支持 AccountCenter 方法
     */
    public boolean hasAccountCenter(){
        if (userComponent == null)  return false;
        return userComponent.isSupportMethod("showAccountCenter");
    }

    /**
     * 是否支持 用户验证 方法。
     */
    public boolean hasUserAuth(){
        if (userComponent == null)  return false;
        return userComponent.isSupportMethod("userAuth");
    }

    /**
     * 是否支持 用户状态查询 方法。
     */
    public boolean hasQueryUserAuthStatus(){
        if (userComponent == null) return false;
        return userComponent.isSupportMethod("queryUserAuthStatus");
    }


}
