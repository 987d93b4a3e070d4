package com.aldano.hddzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.p.view.widget.FloatService;
import com.aldano.stub.backend.AldaNoBackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does Android's part for the tests and the start: runs the backend stand-in, starts the game
 * stand-in, launches each activity the app asks for, and lets the main looper and the network run.
 */
public final class AppDriver {
    public final List<Activity> started = new ArrayList<>();

    public static AldaNoBackendServer backend() {
        return AldaNoBackendServer.shared(AldaNoGameSDK.getInstance().getAppKey());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds or ms pass; true when it held. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the looper and the network run for ms. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /**
     * The game's launcher activity, created as Android would. Robolectric's clock starts anew for
     * each test while CommonUtils' tap guard is static, so the guard is cleared first.
     */
    public GameActivity startGame() {
        backend();
        try {
            java.lang.reflect.Field lastClick = com.aldano.sdk.utils.CommonUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        started.add(game);
        return game;
    }

    /** Launches every activity started so far (from any context), as Android would; returns the last one. */
    public Activity launchStarted() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(cls, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return top();
    }

    /**
     * Android's part of binding FloatService (Robolectric only records bound services): the
     * service is created and its onBind binder is handed to whoever binds it.
     */
    public static ServiceController<FloatService> bindFloatService() {
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create();
        ComponentName name = new ComponentName(app(), FloatService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent().setComponent(name)));
        return service;
    }

    /** Runs the app for ms, launching each activity it starts; returns the top activity. */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            settle(50);
            launchStarted();
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** Launches what the app starts until the top activity is the SDK's, showing screen; returns it. */
    public AldaNoMainActivity await(Class<? extends Fragment> screen) {
        if (!waitFor(() -> {
            launchStarted();
            return top() instanceof AldaNoMainActivity && screen.isInstance(shown((AldaNoMainActivity) top()));
        }, 8000)) {
            throw new AssertionError(screen.getSimpleName() + " is not shown");
        }
        return (AldaNoMainActivity) top();
    }

    /** The screen in AldaNoMainActivity's container. */
    public static Fragment shown(AldaNoMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nj_main_view);
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return null;
    }

    /** Draws the activity's window to a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
