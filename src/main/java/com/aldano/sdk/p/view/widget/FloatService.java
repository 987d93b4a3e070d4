/*
 * Bound service that owns at most one FloatView and exposes it to FloatPresentImpl through the
 * FloatBinder returned from onBind. Binder calls create, refresh, collapse or remove that view,
 * and each checks it for null except registerMenuItemClickListener, which must follow createFloat.
 * onDestroy removes any view still shown.
 */
package com.aldano.sdk.p.view.widget;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.utils.LogUtil;

public class FloatService extends Service {


    private FloatView mFloatView;   //悬浮框

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("FloatService     onDestroy");
        if (mFloatView != null) {
            mFloatView.destroyFloat();
            mFloatView = null;
        }
    }

    /**
     * One binder per service instance, so every client that binds reaches the same object and the
     * same view.
     */
    private FloatBinder mBinder = new FloatBinder();

    class FloatBinder extends Binder {

        void closeBigWindow() {
            if (mFloatView != null) {
                mFloatView.removeBigWindow();
            }
        }


        void createFloat(Activity context, AldaNoUserModel user) {
            LogUtil.d("FloatService     createFloat");
            // The new FloatView adds itself to the activity's window while it is being
            // constructed.
            mFloatView = new FloatView(context);
            mFloatView.updataMenuItemView(user);
        }


        public void reCreateFloat(Activity context) {
            mFloatView = new FloatView(context);
        }

        void registerMenuItemClickListener(IViewMenuItem vMenuItemClickListener) {
            LogUtil.d("FloatService     registerMenuItemClickListener");
            // Dereferences mFloatView without a check, so createFloat has to run first.
            mFloatView.registerMenuItemClickListener(vMenuItemClickListener);
        }


        void removeFloat() {
            LogUtil.d("FloatService  removeFloat");
            if (mFloatView != null) {
                mFloatView.destroyFloat();
                mFloatView = null;
            }
        }

        void updataMenuItemView(AldaNoUserModel user) {
            if (mFloatView != null) {
                mFloatView.updataMenuItemView(user);
            }
        }
    }
}
