/*
 * Keeps one shared controller that shows and removes the floating user-centre button by binding
 * FloatService through the application context and then driving it through the FloatBinder it
 * receives. showFloatBtn binds once, and when the connection arrives the binder creates the view
 * and attaches the menu listener. destroyFloat unbinds, and the other calls forward to the binder
 * only after it has connected. lastPosX and lastPosY are written by FloatView while the button is
 * dragged and read back whenever a new view is built.
 */
package com.aldano.sdk.p.view.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

/**
 * 说明: 悬浮框 Presenter层实现类 <br/>
 */
public class FloatPresentImpl {
    static FloatPresentImpl sFloatPresentImpl;
    /**
     * Static so the last button position outlives each FloatView; FloatView reads 0,0 as no saved
     * position.
     */
    public static int lastPosX = 0, lastPosY = 0;
    private Intent floatServiceIntent;
    private ServiceConnection floatSConnection;
    private FloatService.FloatBinder mFloatBinder;
    private Activity mActivity;
    private boolean isCreateFloat = false;

    /**
     * Synchronized so two concurrent first calls still end up sharing a single instance.
     */
    public static synchronized FloatPresentImpl getInstance() {
        if (sFloatPresentImpl == null) {
            sFloatPresentImpl = new FloatPresentImpl();
        }
        return sFloatPresentImpl;
    }

    public void closeBigWindow() {
        if (floatSConnection != null && mFloatBinder != null) {  //判断悬浮框服务是否创建
            mFloatBinder.closeBigWindow();
        }
    }

    public void destroyFloat() {
        LogUtil.e("FloatPresentImpl  destroyFloat");
        if (floatSConnection != null) {  //判断悬浮框服务是否创建
            // Unbinds from the same application context used for binding; nulling the connection
            // lets the next showFloatBtn bind again.
            mActivity.getApplicationContext().unbindService(floatSConnection);
            floatSConnection = null;
            isCreateFloat = false;
        }
    }

    public void hiddenFloat() {
        this.destroyFloat();
    }

    public void showFloatBtn(Activity mActivity, IViewMenuItem iViewMenuItem) {
        this.mActivity = mActivity;
        if (floatSConnection == null) {  //判断悬浮框服务是否创建
            LogUtil.e("FloatPresentImpl  第一次显示");
            floatServiceIntent = new Intent(mActivity, FloatService.class);
            floatSConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast holds because FloatService.onBind returns its own FloatBinder
                    // object.
                    mFloatBinder = (FloatService.FloatBinder) service;
                    // Reads the activity stored by the most recent showFloatBtn call at the moment
                    // the asynchronous connection arrives.
                    mFloatBinder.createFloat(FloatPresentImpl.this.mActivity, LocalUserBuffer.getUserInfo());
                    mFloatBinder.registerMenuItemClickListener(iViewMenuItem);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (mFloatBinder != null) {
                        mFloatBinder.removeFloat();
                    }
                }
            };
            //绑定悬浮框服务
            mActivity.getApplicationContext().bindService(floatServiceIntent, floatSConnection, Context.BIND_AUTO_CREATE);
            isCreateFloat = true;
        } else {   //已创建悬浮框
            if (!isCreateFloat) {
                LogUtil.e("FloatPresentImpl  隐藏后再次显示");
                if (mFloatBinder != null) {
                    mFloatBinder.createFloat(mActivity, LocalUserBuffer.getUserInfo());
                    mFloatBinder.registerMenuItemClickListener(iViewMenuItem);
                }
            }
        }

        updataFloatMenuItemView();
    }


    public void updataFloatMenuItemView() {
        if (floatSConnection != null && mFloatBinder != null) {   //悬浮框已创建,更新悬浮框状态
            mFloatBinder.updataMenuItemView(LocalUserBuffer.getUserInfo());
        }
    }

}
