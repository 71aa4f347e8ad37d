/*
 * Base for map screens: subclasses call initSDKTitleBar once their layout is set, which binds the
 * bar and routes its clicks here, so the left button closes the screen.
 */
package com.obvatra.nim.location.activity;

import android.graphics.Color;

import com.ch.chui.ui.titlebar.SDKTitleBar;
import com.ch.chui.ui.titlebar.TitleBarListener;
import com.obvatra.nim.R;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 高德地图Activity基类
 */
public abstract class BaseAmapActivity extends UI implements TitleBarListener {
    // 标题栏
    protected SDKTitleBar mSDKTitleBar;

    /**
     * Must run after the content view holds sdk_titlebar; the setters below use the bound bar.
     */
    protected void initSDKTitleBar() {
        mSDKTitleBar = findViewById(R.id.sdk_titlebar);
        mSDKTitleBar.setListener(this);
    }

    // 标题栏监听
    @Override
    public void onTitleClicked() {
    }

    @Override
    public void onLeftClicked() {
        finish();
    }

    @Override
    public void onRightClicked() {
    }

    protected void setSDKTitle(int id) {
        mSDKTitleBar.setTitle(getString(id));
    }

    protected void setSDKTitleRight(String right) {
        mSDKTitleBar.setRightLabel(right, null, 1);
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
    }
}
