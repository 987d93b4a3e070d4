package com.aldano.sdk.model;

import com.aldano.sdk.common.AuthUser;
import com.aldano.sdk.common.NJShareInfo;

/**
 * 账号功能接口模块
 */
public interface IUser extends IBaseModel
{

    /**
     * 登录动作
     */
    public void login(boolean isChangeAccount);

    /**
     * 退出账号
     */
    public void logout();

    /**
     * 隐藏用户登录组件悬浮按钮
     */
    public void hideFloatMenu();

    /**
     * 显示用户登录组件悬浮按钮
     */
    public void showFloatMenu();

    /**
     * 显示用户登录组件悬浮按钮
     * @param x 悬浮框x轴偏移量
     * @param y 悬浮框y轴偏移量
     */
    public void showFloatMenu(int x, int y);

    /**
     *更新悬浮框
     */
    public void updataFloatMenu();

    /**
     * 提交客户端角色数据
     */
    public void submitExtraData(UserExtraData data);

    /**
     * 分享
     */
    public void share(NJShareInfo info);

    /**
     *分享到微信
     */
    public void shareWeinXin(NJShareInfo info);

    /**
     * 退出游戏
     */
    public void exit();

    /**
     * 查询防沉迷
     */
    public void queryAntiAddiction(boolean isAuth);

    /**
     * 获取主界面是否可见的标记
     */
    public boolean getMainActivityVisible();

    /**
     * 认证
     * @param type 认证类型
     * @param authBindListener 监听事件
     */
    public void userAuth(int type, AuthUser.IAuthBindListener authBindListener);

    /**
     * 查询认证
     * @param type 认证类型
     * @param listener 监听事件
     */
    public void queryUserAuthStatus(int type, AuthUser.IAuthQueryListener listener);

    /**
     * 展示账户中心
     */
    public boolean showAccountCenter();

    /**
     * 是否支持该接口方法
     * @param method 方法名
     */
    @Override
    public boolean isSupportMethod(String method);

}
