/*
 * Gives an AppCompat activity a swipe-back layout, a status bar styled with ImmersionBar, and
 * hides the soft keyboard when a touch lands outside the focused EditText. onCreate builds a
 * SwipeBackHelper, which inflates the swipe layout. Each setContentView overload then applies the
 * status bar once content exists, and onPostCreate attaches the layout to the activity.
 * findViewById falls back to the swipe layout when the activity's own views lack the id.
 * Subclasses turn off the status bar or keyboard behavior by overriding isImmersionBarEnabled or
 * onTouchActivityHideInput.
 */
package com.ch.chui.swipebacklayout.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ch.chui.swipebacklayout.SwipeBackLayout;
import com.ch.chui.swipebacklayout.SwipeBackUtils;
import com.gyf.immersionbar.ImmersionBar;

public class SwipeBackActivity extends AppCompatActivity {
    /**
     * Created in onCreate. getSwipeBackLayout and the methods that use it throw a
     * NullPointerException if they are called before then.
     */
    private SwipeBackHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackHelper(this);
        mHelper.initSwipeLayout();
    }

    /**
     * Runs after every setContentView overload, so the status bar setup is repeated each time the
     * content is replaced.
     */
    protected void onAfterContentView() {
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onAfterContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onAfterContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onAfterContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImmersionBar 3 releases its state by itself when the activity is destroyed.
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has returned, so any content set there already exists when the
        // layout is attached.
        mHelper.attachToActivity();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // The mHelper null check covers calls made before onCreate has built the helper.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /**
     * @param enable True = enable, False = disable
     */
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        SwipeBackUtils.convertToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * 是否可以使用沉浸式
     *
     * @return 默认都可以使用
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 初始化 沉浸式状态栏
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(true)
                .init();
    }

    /**
     * 获取状态栏掩饰度
     * <p>
     * 不支持状态栏字体变色的情况下使用默认的黑色掩膜
     *
     * @return 状态栏alpha值
     */
    public final float getStatusBarAlpha() {
        return ImmersionBar.isSupportStatusBarDarkFont() ? 0.0f : 0.5f;
    }

    /**
     * 点击shouldhideinput时是否 自动隐藏键盘
     *
     * @return 默认触摸时隐藏
     */
    protected boolean onTouchActivityHideInput() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Only ACTION_DOWN goes through Activity.dispatchTouchEvent here. Other actions are
        // offered to the window's views first and fall back to onTouchEvent when none consumes
        // them.
        if (onTouchActivityHideInput()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                // The keyboard is hidden before the event is dispatched, and the touch still
                // reaches the views either way.
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                    }
                }
                handled = super.dispatchTouchEvent(ev);
            } else {
                if (getWindow().superDispatchTouchEvent(ev)) {
                    handled = true;
                } else {
                    handled = onTouchEvent(ev);
                }
            }
        } else handled = super.dispatchTouchEvent(ev);
        return handled;
    }


    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false for a null or non-EditText focus. Example: an EditText at window position
        // (40, 200) sized 300 by 100 spans x 40 to 340 and y 200 to 300. A tap at (100, 250) keeps
        // the keyboard and one at (100, 350) hides it. The strict comparisons count a tap exactly
        // on an edge as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
