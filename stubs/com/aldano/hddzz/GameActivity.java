/*
 * Stand-in for the game (a Unity game in real life): the launcher activity that does a game's
 * part and no more. It configures and initialises the SDK with a callback that prints each
 * result, forwards its lifecycle calls, and asks for login once init has succeeded.
 */
package com.aldano.hddzz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.IAldaNoSDKCallBack;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoGameConfig;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AldaNoGameConfig config = new AldaNoGameConfig();
        config.setOrientation(AldaNoConstant.ORIENTATION_PORTRAIT);
        config.setDebugState(true);
        AldaNoGameSDK.getInstance().init(this, config, new IAldaNoSDKCallBack() {
            @Override
            public void onInitResult(int code, String msg) {
                System.out.println("game: onInitResult " + code + " " + msg);
                if (code == 100001) {
                    // The SDK reports init while it is still setting up its components, so the
                    // login is asked for right after, as a game's own start screen would.
                    AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AldaNoGameSDK.getInstance().login(false);
                        }
                    });
                }
            }

            @Override
            public void onLoginResult(int code, String token, String userInfo, boolean isGuestLogin) {
                System.out.println("game: onLoginResult " + code + " token=" + token + " guest=" + isGuestLogin + " " + userInfo);
            }

            @Override
            public void onLogoutResult(int code, String msg) {
                System.out.println("game: onLogoutResult " + code + " " + msg);
            }

            @Override
            public void onExitResult(int code) {
                System.out.println("game: onExitResult " + code);
            }

            @Override
            public void onPayResult(int code, String msg) {
                System.out.println("game: onPayResult " + code + " " + msg);
            }

            @Override
            public void onShareResult(int code, String msg) {
                System.out.println("game: onShareResult " + code + " " + msg);
            }

            @Override
            public void onAntiAddictionResult(int code, String msg, int mlg) {
                System.out.println("game: onAntiAddictionResult " + code + " " + msg + " " + mlg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AldaNoGameSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AldaNoGameSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AldaNoGameSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AldaNoGameSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AldaNoGameSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AldaNoGameSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AldaNoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AldaNoGameSDK.getInstance().onNewIntent(intent);
    }
}
