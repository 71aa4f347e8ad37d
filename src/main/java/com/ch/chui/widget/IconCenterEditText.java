/*
 * Edit text that, while unfocused and empty, shifts its drawing so the left compound icon and the
 * hint sit centred as one block, and that draws normally once focused. Focus changes set
 * centerIconDisabled, which onDraw reads. Releasing Enter hides the soft keyboard and notifies the
 * SearchClickListener. A KeyboardWatcher clears focus when the keyboard hides and is released when
 * the view leaves its window.
 */
package com.ch.chui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.ch.chui.text.KeyboardWatcher;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 输入框居中的时候，有icon图标的文本默认居中显示控件.
 * 修复输入框获取焦点后光标随提示文字居中问题。
 */

public class IconCenterEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnKeyListener, KeyboardWatcher.KeyboardListener {

    private static final String TAG = IconCenterEditText.class.getSimpleName();
    /**
     * True while focused with empty text; onDraw then skips centring, so the cursor starts at the
     * left.
     */
    private boolean centerIconDisabled = false;
    /**
     * Set by onKey on each key event; while it is true, focus changes leave the centring state
     * unchanged.
     */
    private boolean enterPressed = false;
    private SearchClickListener searchClickListener;
    private KeyboardWatcher keyboardWatcher;


    public void setOnSearchClickListener(SearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public IconCenterEditText(Context context) {
        this(context, null);
        setupListeners(context);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        setupListeners(context);
    }

    public IconCenterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners(context);
    }

    /**
     * Runs up to three times because the constructors chain into each other; the null check keeps
     * a single KeyboardWatcher, created only for an Activity context.
     */
    private void setupListeners(Context context) {
        this.setOnFocusChangeListener(this);
        this.setOnKeyListener(this);
        if (context instanceof Activity && keyboardWatcher == null) {
            keyboardWatcher = new KeyboardWatcher((Activity) context);
            keyboardWatcher.setKeyboardListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboardWatcher != null) {
            keyboardWatcher.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (centerIconDisabled) {
            super.onDraw(canvas);
            return;
        }

        final Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            final Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                final float textWidth = getHint() == null ? 0 : getPaint().measureText(getHint().toString());
                final int drawablePadding = getCompoundDrawablePadding();
                final int drawableWidth = leftDrawable.getIntrinsicWidth();
                final float bodyWidth = drawableWidth + textWidth + drawablePadding;
                // Shifts the canvas so icon, gap and hint are centred in the padded width, e.g.
                // width 400, paddings 20 each, icon 40, gap 10 and hint 120 give (400 - 170 - 40)
                // / 2 = 95.
                canvas.translate((getWidth() - bodyWidth - getPaddingLeft() - getPaddingRight()) / 2.0f, 0);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    @Instrumented
    public void onFocusChange(View v, boolean hasFocus) {
        VdsAgent.onFocusChange(this, v, hasFocus);
        Log.d(TAG, "onFocusChange execute");
        //只有输入框内容为空才做焦点转变操作
        if (enterPressed || !TextUtils.isEmpty(getText().toString())) {
            return;
        } else {
            centerIconDisabled = hasFocus;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        // Acting only on ACTION_UP fires the search once per press, and returning false lets
        // normal key handling continue.
        if (enterPressed && event.getAction() == KeyEvent.ACTION_UP && searchClickListener != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken()
                        , InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
            searchClickListener.onSearchClick(v);
        }
        return false;
    }

    @Override
    public void onKeyboardStateChanged(boolean visible, int height) {
        // Clearing focus triggers onFocusChange, which centres the icon again when the field is
        // empty.
        if (!visible) {
            clearFocus();
        }
    }

    public interface SearchClickListener {
        void onSearchClick(View view);
    }
}
