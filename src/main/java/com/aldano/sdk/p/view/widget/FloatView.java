/*
 * Draws a draggable floating button in the activity's window and a popup menu beside it. The
 * constructor builds the window parameters, adds the button view, wires touch and click handling,
 * starts a five-second hide timer and inflates the menu layout, in that order. A short tap opens
 * the menu on the side where the button rests. A drag moves the window and snaps it to the nearer
 * edge on release. The timer then shifts the button half off its edge and fades it, and the
 * popup's dismissal restarts that timer and restores the button's width.
 */
package com.aldano.sdk.p.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldano.sdk.model.AldaNoUserModel;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.aldano.sdk.widget.LocalUserBuffer;

class FloatView implements View.OnClickListener, IFloatUI {
    /**
     * 用于更新小悬浮窗的位置
     */
    private static WindowManager wManager;

    /**
     * 世界坐标系 状态栏高度
     */
    private static int statusBarHeight;

    /**
     * 记录小悬浮窗的参数
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * Display width in pixels, read once in initFloatWindowManage; edge snapping uses half of it
     * as the divide and screenWidth + 100 as the right-side x.
     */
    private int screenWidth;

    /**
     * 提示的位置
     */
    private int LEFT = 0, RIGHT = 1, mHintLocation = RIGHT;

    /**
     * 小View大小
     */
    private int viewHeight = 45;

    /**
     * 菜单两侧的占位层
     */
    private View placeHolderLeft, placeHolderRight;

    /**
     * 大悬浮窗计算出的宽度
     */
    private int measuredBigWinWidth = 0;
    /**
     * 小悬浮窗计算出的宽度
     */
    private int measuredSmallWinWidth = 0;

    /**
     * 悬浮窗 根布局
     */
    private View mParentView;

    /**
     * 悬浮菜单窗
     */
    private PopupWindow mPopupWindow;
    /**
     * 悬浮按钮
     */
    private ImageView floatIV, leftIconIV, rightIconIV;

    /**
     * 菜单项布局
     */
    private LinearLayout menuItem_01, menuItem_02;
    private TextView menuItem_name_01, menuItem_name_02;
    private ImageView menuItem_icon_01, menuItem_icon_02;


    private Activity mActivity;

    /**
     * 悬浮菜单布局
     */
    private View popMainView;

    /**
     * 悬浮菜单项点击事件接口
     */
    private IViewMenuItem vMenuItemClickListener;
    /**
     * 定时器
     */
    private CountDownTimer mHideTimer;

    /**
     * True once the timer has hidden the button; while it is set the touch listener is detached,
     * so only the click listener responds.
     */
    private boolean isHide = false;
    /**
     * Half the button height in pixels, set in initTimer; the hidden button is shifted by this
     * amount toward its edge.
     */
    private int length;

    FloatView(Activity mActivity) {
        this.mActivity = mActivity;
        initView();
    }

    /**
     * 悬浮框点击/拖拽 事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void floatBtnEvent() {
        // Returning true for every event consumes the touch, so while this listener is attached
        // the click listener below is not invoked, and taps are detected in floatEventUp instead.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        floatEventDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        floatEventMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        floatEventUp();
                        break;
                }
                return true;
            }
        };

        floatIV.setOnTouchListener(touchListener);
        // Runs only while the touch listener is detached, that is after the timer hid the button.
        // It restarts the timer, clears the edge shift with a zero-distance translation, restores
        // full opacity and reattaches the touch listener.
        floatIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    mHideTimer.start();
                }
                if (mHintLocation == LEFT) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                    translateAnimation.setDuration(10000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(1f);
                    floatIV.setOnTouchListener(touchListener);
                } else {
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                    translateAnimation.setDuration(10000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(1f);
                    floatIV.setOnTouchListener(touchListener);
                }
                // Shrinks the window back to the icon width measured in initFloat.
                wmParams.width = measuredSmallWinWidth;
                wManager.updateViewLayout(mParentView, wmParams);
                floatIV.setOnTouchListener(touchListener);
                isHide = false;
            }
        });

    }

    /**
     * 悬浮图标触摸事件
     */
    private View.OnTouchListener touchListener;


    /**
     * 坐标
     */
    private float xInView, yInView, xDownInScreen, yDownInScreen, xInScreen, yInScreen;

    private void floatEventDown(MotionEvent event) {
        /**
         * 获取相对View的坐标，即以此View左上角为原点
         */
        xInView = event.getX();
        yInView = event.getY();
        // Raw coordinates minus the status bar height are kept in the same frame as wmParams.y,
        // and the down point is stored so floatEventUp can tell a tap from a drag.
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY() - statusBarHeight;
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - statusBarHeight;
        floatIV.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity, "nj_btn_user_center_float"));
        // Stops the timer from hiding the button in the middle of a gesture; floatEventUp starts
        // it again.
        mHideTimer.cancel();
    }

    private void floatEventMove(MotionEvent event) {
        /**
         * 更新浮动窗口位置参数
         */
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - statusBarHeight;
        // Only a change on both axes closes an open menu; a purely horizontal or purely vertical
        // move leaves it open.
        if (xInScreen != xDownInScreen && yInScreen != yDownInScreen) {
            removeBigWindow();
        }

        // Subtracting the touch offset keeps the finger on the same spot of the button; for
        // example, a touch 20 px from the button's left edge with the finger at screen x 300 puts
        // the window at x 280.
        wmParams.x = (int) (xInScreen - xInView);
        wmParams.y = (int) (yInScreen - yInView);

        // Saved so that a FloatView built later reopens at this spot.
        FloatPresentImpl.lastPosX = wmParams.x;
        FloatPresentImpl.lastPosY = wmParams.y;

        updateViewPosition();
    }

    private void floatEventUp() {
        /**
         * 只要拖动超过一点距离，就认为不是点击，
         */
        if (xInScreen < screenWidth / 2) {
            wmParams.x = 0;
            mHintLocation = LEFT;
        } else {
            wmParams.x = screenWidth + 100;
            mHintLocation = RIGHT;
        }
        FloatPresentImpl.lastPosX = wmParams.x;

        floatIV.setBackgroundResource(AldaNoResourceUtil.getDrawable(mActivity, "nj_btn_user_center_float"));

        mHideTimer.start();
        float x = xDownInScreen - xInScreen;
        float y = yDownInScreen - yInScreen;
        // Movement of more than 10 px from the down point counts as a drag; down at (100,200) and
        // up at (106,208) is exactly 10 px, so that gesture still opens the menu.
        if (Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) > 10) {
            updateViewPosition();
        } else {
            openMenu();

        }
    }

    private void initFloat() {
        /**
         * 图标高度dp转px
         */
        viewHeight = CommonUtils.dip2px(mActivity, viewHeight);

        mParentView = LayoutInflater.from(mActivity).inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fw_view"), null);


        floatIV = (ImageView) mParentView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_icon"));

        // Measuring with UNSPECIFIED specs yields the icon's natural width, which serves as the
        // collapsed window width.
        if (measuredBigWinWidth == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            floatIV.measure(w, h);
            measuredSmallWinWidth = floatIV.getMeasuredWidth();
        }
        // In fullscreen the status bar offset is zero, so touch coordinates are not shifted.
        if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = 0;
        } else {
            statusBarHeight = CommonUtils.getStatusBarHeight(mActivity);
        }
        // Needs wManager and wmParams from initFloatWindowManage, which initView calls first.
        wManager.addView(mParentView, wmParams);
    }


    /**
     * 初始化窗口显示布局
     */
    private void initFloatLayout() {

        popMainView = LayoutInflater.from(mActivity).inflate(AldaNoResourceUtil.getLayout(mActivity, "nj_fw_view_menu"), null);

        rightIconIV = (ImageView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_right"));
        leftIconIV = (ImageView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_left"));

        menuItem_01 = (LinearLayout) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_ll_fw_menuItem_01"));
        menuItem_icon_01 = (ImageView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menuItem_iv_01"));
        menuItem_name_01 = (TextView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menuItem_tv_01"));

        menuItem_02 = (LinearLayout) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_ll_fw_menuItem_02"));
        menuItem_icon_02 = (ImageView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menuItem_iv_02"));
        menuItem_name_02 = (TextView) popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menuItem_tv_02"));


        placeHolderLeft = popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_place_holder_left"));
        placeHolderRight = popMainView.findViewById(AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_place_holder_right"));

        rightIconIV.setOnClickListener(this);
        leftIconIV.setOnClickListener(this);
        menuItem_01.setOnClickListener(this);
        menuItem_02.setOnClickListener(this);
    }

    private void initFloatWindowManage() {
        /**
         * 获取WindowManager服务
         */
        wManager = mActivity.getWindowManager();
        screenWidth = wManager.getDefaultDisplay().getWidth();
        int screenHeight = wManager.getDefaultDisplay().getHeight();

        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        /**
         * 悬浮窗不获取焦点
         */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 0,0 means no saved position, so the button starts at the left edge a quarter of the way
        // down, e.g. y 480 on a 1920 px tall display.
        if (FloatPresentImpl.lastPosX == 0 && FloatPresentImpl.lastPosY == 0) {
            wmParams.x = 0;
            wmParams.y = screenHeight / 4;
        } else {
            wmParams.x = FloatPresentImpl.lastPosX;
            wmParams.y = FloatPresentImpl.lastPosY;
        }

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LogUtil.d("悬浮窗上次显示位置  X:" + wmParams.x + "  Y:" + wmParams.y);
    }

    private void initMenu() {
        /**
         * 初始化popupwindow
         */
        if (mPopupWindow == null && floatIV != null) {
            // The popup is as tall as the button and wraps its content horizontally; a background
            // drawable together with outside touch lets a touch outside the popup dismiss it.
            mPopupWindow = new PopupWindow(popMainView, ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Every dismissal, whether from an arrow, a drag or an outside touch, restarts
                    // the hide timer, shrinks the window back and fades the icon in over 500 ms.
                    mHideTimer.start();
                    wmParams.width = measuredSmallWinWidth;
                    updateViewPosition();
                    floatIV.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                    alphaAnim.setDuration(500);
                    floatIV.setAnimation(alphaAnim);
                }
            });
            // Measured once per FloatView; popups built later reuse the stored width.
            if (measuredBigWinWidth == 0) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                popMainView.measure(w, h);
                measuredBigWinWidth = popMainView.getMeasuredWidth();
            }

        }
    }

    private void initTimer() {
        length = viewHeight / 2;
        // Equal duration and interval make this a single five-second delay; onTick does nothing,
        // and each start() restarts the full count, beginning right after construction.
        mHideTimer = new CountDownTimer(5000, 5000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //Activity 销毁判断
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // isDestroyed exists only from API 17, so older versions check isFinishing
                    // alone.
                    if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                        LogUtil.d("游戏主界面关闭 悬浮窗不执行隐藏操作");
                        return;
                    }
                } else {
                    if (mActivity == null || mActivity.isFinishing()) {
                        LogUtil.d("游戏主界面关闭 悬浮窗不执行隐藏操作");
                        return;
                    }
                }

                LogUtil.d("定时器 悬浮窗执行隐藏操作");
                isHide = true;

                if (wmParams.x != 0 || wmParams.x != screenWidth + 100) {
                    // Snaps to the nearer edge using the same half-width divide as floatEventUp
                    // and saves the new x for later views.
                    if (wmParams.x <= screenWidth / 2) {
                        wmParams.x = 0;
                        mHintLocation = LEFT;
                    } else {
                        wmParams.x = screenWidth + 100;
                        mHintLocation = RIGHT;
                    }
                    FloatPresentImpl.lastPosX = wmParams.x;
                    updateViewPosition();
                }

                if (mHintLocation == LEFT) {
                    // Shifts the icon outward by length px (negative on the left) with fill-after,
                    // so the shift stays once the animation ends; detaching the touch listener
                    // makes the next touch a plain click.
                    TranslateAnimation translateAnimation = new TranslateAnimation(-length, -length, 0, 0);
                    translateAnimation.setDuration(10000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(0.3f);
                    floatIV.setOnTouchListener(null);
                    wManager.updateViewLayout(mParentView, wmParams);
                } else {
                    TranslateAnimation translateAnimation = new TranslateAnimation(length, length, 0, 0);
                    translateAnimation.setDuration(10000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(0.3f);
                    floatIV.setOnTouchListener(null);
                    wManager.updateViewLayout(mParentView, wmParams);
                }
            }
        }.start();
    }

    /**
     * 初始化悬浮窗
     */
    private void initView() {
        // Order matters: window parameters come before adding the view, and the view and the pixel
        // height come before the listeners and the timer that use them; the menu layout comes last
        // because it is shown only later.
        initFloatWindowManage();
        initFloat();
        floatBtnEvent();
        initTimer();
        initFloatLayout();
    }


    private void openLeftMenu() {
        mPopupWindow.setAnimationStyle(AldaNoResourceUtil.getStyle(mActivity, "NjFloatWindowAnimationLeft2Right"));
        mPopupWindow.showAtLocation(floatIV, Gravity.NO_GRAVITY, 0, 0);
        rightIconIV.setVisibility(View.GONE);
        leftIconIV.setVisibility(View.VISIBLE);
        placeHolderLeft.setVisibility(View.GONE);
        placeHolderRight.setVisibility(View.VISIBLE);

        // The widened window is the menu's measured width minus the icon width and a further 40
        // px, e.g. 600 - 120 - 40 = 440.
        wmParams.width = measuredBigWinWidth - measuredSmallWinWidth - 40;
        updateViewPosition();
    }

    /**
     * 打开菜单栏
     */
    private void openMenu() {
        //未登录状态
        if (!LocalUserBuffer.hasLogin()) {
            // Without a login the menu is not opened, and the listener receives item 0 instead.
            vMenuItemClickListener.onMenuItemClick(0);
        } else {
            // The icon stays hidden while the popup shows and is made visible again by the popup's
            // dismiss listener.
            floatIV.setVisibility(View.INVISIBLE);
            initMenu();
            if (mHintLocation == RIGHT) {
                openRightMenu();
            } else {
                openLeftMenu();
            }

            //菜单不触发定时器
            mHideTimer.cancel();
        }

    }

    private void openRightMenu() {
        mPopupWindow.setAnimationStyle(AldaNoResourceUtil.getStyle(mActivity, "NjFloatWindowAnimationRight2Left"));
        mPopupWindow.showAtLocation(floatIV, Gravity.NO_GRAVITY, 0, 0);
        rightIconIV.setVisibility(View.VISIBLE);
        leftIconIV.setVisibility(View.GONE);
        placeHolderLeft.setVisibility(View.VISIBLE);
        placeHolderRight.setVisibility(View.GONE);

        wmParams.width = measuredBigWinWidth - measuredSmallWinWidth - 40;
        updateViewPosition();
    }

    /**
     * 更新悬浮按钮位置
     */
    private void updateViewPosition() {
        wManager.updateViewLayout(mParentView, wmParams);
    }

    /**
     * 悬浮窗 Destroy操作
     */
    @Override
    public void destroyFloat() {
        LogUtil.d("FloatView     destroyFloat");
        removeAllWindow();
    }


    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        // Ids are resolved by resource name on each click; either arrow closes the menu, and the
        // two menu rows report items 1 and 2.
        if (itemId == AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_right") || itemId == AldaNoResourceUtil.getId(mActivity, "nj_fw_menu_left")) {
            removeBigWindow();
        } else if (itemId == AldaNoResourceUtil.getId(mActivity, "nj_ll_fw_menuItem_01")) {
            vMenuItemClickListener.onMenuItemClick(1);
        } else if (itemId == AldaNoResourceUtil.getId(mActivity, "nj_ll_fw_menuItem_02")) {
            vMenuItemClickListener.onMenuItemClick(2);
        }
    }


    /**
     * 注册菜单事件点击监听
     *
     * @param vMenuItemClickListener
     */
    public void registerMenuItemClickListener(IViewMenuItem vMenuItemClickListener) {
        // Must be set before any tap or menu click, since openMenu and onClick call it without a
        // null check.
        this.vMenuItemClickListener = vMenuItemClickListener;
    }

    /**
     * 移除浮窗和气泡
     */
    public void removeAllWindow() {
        // Exceptions from any of these steps are ignored.
        try {
            LogUtil.d("FloatView     removeAllWindow");
            removeBigWindow();
            mPopupWindow = null;
            // removeViewImmediate takes the button off the window synchronously.
            wManager.removeViewImmediate(mParentView);
            mHideTimer.cancel();
        } catch (Exception ignored) {
        }
    }

    public void removeBigWindow() {
        //气泡是否存在
        if (null != mPopupWindow) {
            LogUtil.d("FloatView     removeBigWindow");
            // dismiss runs the listener set in initMenu, so closing the menu restarts the hide
            // timer (removeAllWindow cancels it again afterwards); the nulled field makes the next
            // openMenu build a new popup.
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * 更新悬浮框菜单
     */
    public void updataMenuItemView(AldaNoUserModel user) {
        if (user != null) {
            // An empty or null phone selects the upgrade label for the second menu row, otherwise
            // the protect label is used; a null user leaves the label unchanged.
            if (TextUtils.isEmpty(user.getPhone())) {
                menuItem_name_02.setText(AldaNoResourceUtil.getString(mActivity, "nj_njupgrade"));
            } else {
                menuItem_name_02.setText(AldaNoResourceUtil.getString(mActivity, "nj_njprotect"));
            }
        }
    }
}
