/*
 * A title bar with a left label, a title and a right label, each a TextView from an inflated
 * layout. initView reads the XML attributes for text, colors, icons, icon sizes and icon sides,
 * then applies them through the same setters callers use later. Icons are scaled to fit a square
 * of the configured size and placed to the left or right of their label's text. Clicks on the left
 * and right labels are forwarded to the TitleBarListener set through setListener.
 */
package com.ch.chui.ui.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ch.chui.R;

@SuppressWarnings("unused")
public class SDKTitleBar extends RelativeLayout implements View.OnClickListener {

	public SDKTitleBar(Context context) {
		super(context);
		initView(null, 0);
	}

	public SDKTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, 0);
	}

	public SDKTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	protected TitleBarListener listener;
	/**
	 * Icon sides and icon box sizes read from XML in initView; alignment 1 means the right side,
	 * anything else the left. The setters taking an align argument do not update these fields, and
	 * setIcons uses them.
	 */
	protected int leftIconAlign = 0;
	protected int leftIconSize;
	protected int rightIconAlign = 1;
	protected int rightIconSize;
	protected TextView leftTextView;
	protected TextView rightTextView;
	protected TextView titleTextView;

	private void initView(AttributeSet attrs, int defStyle) {
		inflate(getContext(), R.layout.sdk_titlebar, this);

        leftTextView = (TextView) findViewById(R.id.titlebar_left_tv);
        rightTextView = (TextView) findViewById(R.id.titlebar_right_tv);
		titleTextView = (TextView) findViewById(R.id.titlebar_title_tv);

		// Default icon box size: the titlebar_subtitle_icon_size dimension if it resolves,
		// otherwise 25 dp, e.g. 50 pixels at density 2.0.
		int defaultSize;
		try {
			defaultSize = getResources().getDimensionPixelSize(R.dimen.titlebar_subtitle_icon_size);
		} catch (Exception e) {
			defaultSize = (int) (getResources().getDisplayMetrics().density * 25);
		}
		// defStyle is passed as the default style attribute, so a theme style can supply values
		// the XML leaves unset.
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.SDKTitleBar, defStyle, 0);
		String leftLabelText = a.getString(R.styleable.SDKTitleBar_leftLabel);
		ColorStateList leftTextColor = a.getColorStateList(R.styleable.SDKTitleBar_leftTextColor);
		Drawable leftIcon = a.getDrawable(R.styleable.SDKTitleBar_leftIcon);
		leftIconSize = a.getDimensionPixelSize(R.styleable.SDKTitleBar_leftIconSize, defaultSize);
		leftIconAlign = a.getInt(R.styleable.SDKTitleBar_leftIconAlign, 0);

		String rightLabelText = a.getString(R.styleable.SDKTitleBar_rightLabel);
		Drawable rightIcon = a.getDrawable(R.styleable.SDKTitleBar_rightIcon);
		ColorStateList rightTextColor = a.getColorStateList(R.styleable.SDKTitleBar_rightTextColor);
		rightIconSize = a.getDimensionPixelSize(R.styleable.SDKTitleBar_rightIconSize, defaultSize);
		rightIconAlign = a.getInt(R.styleable.SDKTitleBar_rightIconAlign, 1);

		String title = a.getString(R.styleable.SDKTitleBar_title);
		ColorStateList titleTextColor = a.getColorStateList(R.styleable.SDKTitleBar_titleBarTextColor);

		// The TypedArray goes back to the pool once every value is read; it must not be used after
		// this line.
		a.recycle();

		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		titleTextView.setOnClickListener(this);

		if (leftTextColor != null) {
			leftTextView.setTextColor(leftTextColor);
		}
		// Runs after leftIconSize is set above, since setLeftLabel scales the icon to that size.
		setLeftLabel(leftLabelText, leftIcon, leftIconAlign);
		if (rightTextColor != null) {
			rightTextView.setTextColor(rightTextColor);
		}
		setRightLabel(rightLabelText, rightIcon, rightIconAlign);
		if (titleTextColor != null) {
			titleTextView.setTextColor(titleTextColor);
		}
		setTitle(title);
	}

	public final void setListener(TitleBarListener listener) {
		this.listener = listener;
	}

	public final void setTitle(String title) {
		titleTextView.setText(title);
	}

	public final void setTitleColor(int titleTextColor) {
		titleTextView.setTextColor(titleTextColor);
	}

	/**
	 * @param leftIconAlign 0默认，left   1，right
	 */
	public final void setLeftLabel(String leftLabelText, Drawable leftIcon, int leftIconAlign) {
		// A null icon clears the drawables on the label, because applyDrawable sets all four
		// slots.
		leftTextView.setText(leftLabelText);
		applyDrawable(leftTextView, scaleDrawable(leftIcon, leftIconSize, leftIconSize), leftIconAlign);
	}

	public final void setLeftTextColor(int leftTextColor) {
		leftTextView.setTextColor(leftTextColor);
	}

	public final void hideLeft() {
		leftTextView.setVisibility(GONE);
	}

	public final void setRightLabel(String rightLabelText, Drawable rightIcon, int rightIconAlign) {
		rightTextView.setText(rightLabelText);
		applyDrawable(rightTextView, scaleDrawable(rightIcon, rightIconSize, rightIconSize), rightIconAlign);
	}

	public final void setRightTextColor(int rightTextColor) {
		rightTextView.setTextColor(rightTextColor);
	}

	/*
	 * The same setters under the names other screens use.
	 */
	public final void setTitleText(String title) {
		setTitle(title);
	}

	public final void setLeftButton(String leftLabelText, Drawable leftIcon, int leftIconAlign) {
		setLeftLabel(leftLabelText, leftIcon, leftIconAlign);
	}

	public final void setLeftText(String leftLabelText, Drawable leftIcon, int leftIconAlign) {
		setLeftLabel(leftLabelText, leftIcon, leftIconAlign);
	}

	public final void setRightButton(String rightLabelText, Drawable rightIcon, int rightIconAlign) {
		setRightLabel(rightLabelText, rightIcon, rightIconAlign);
	}

	public final void setRightText(String rightLabelText, Drawable rightIcon, int rightIconAlign) {
		setRightLabel(rightLabelText, rightIcon, rightIconAlign);
	}

	public final void setRightButtonColor(int rightTextColor) {
		setRightTextColor(rightTextColor);
	}

	/**
	 * Enables or disables the right label; a disabled label ignores clicks.
	 */
	public final void setRightButtonEnabled(boolean enabled) {
		rightTextView.setEnabled(enabled);
	}

	/**
	 * Shows the left (back) label again after hideLeft.
	 */
	public final void showBackButton() {
		leftTextView.setVisibility(VISIBLE);
	}

	public final void setBarBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Icons by resource id for the title, the left label and the right label; 0 shows none there.
	 * Left and right keep their configured alignment.
	 */
	public final void setIcons(int titleIconRes, int leftIconRes, int rightIconRes) {
		// The title icon is scaled with the left icon size and always sits left of the title text.
		applyDrawable(titleTextView, scaleDrawable(iconOf(titleIconRes), leftIconSize, leftIconSize), 0);
		applyDrawable(leftTextView, scaleDrawable(iconOf(leftIconRes), leftIconSize, leftIconSize), leftIconAlign);
		applyDrawable(rightTextView, scaleDrawable(iconOf(rightIconRes), rightIconSize, rightIconSize), rightIconAlign);
	}

	/**
	 * Resource id 0 maps to no icon, which then clears that label's drawables.
	 */
	private Drawable iconOf(int resId) {
		return resId == 0 ? null : getResources().getDrawable(resId);
	}

	public final void setRightVisibility(int visibility) {
		rightTextView.setVisibility(visibility);
	}

	/**
	 * setCompoundDrawables replaces all four slots, so placing an icon on one side removes any
	 * icon on the other. It also draws each drawable at its current bounds, which is why callers
	 * pass it through scaleDrawable first.
	 */
	private static void applyDrawable(TextView view, Drawable d, int align) {
		if (align != 1) {
			view.setCompoundDrawables(d, null, null, null);
		} else {
			view.setCompoundDrawables(null, null, d, null);
		}
	}

	/**
	 * Scales uniformly so the drawable fits inside width by height, rounding to the nearest pixel;
	 * e.g. a 48 by 24 icon in a 50 by 50 box gives scale min(1.04, 2.08) = 1.04 and bounds 50 by
	 * 25. A null drawable is returned unchanged.
	 */
	private static Drawable scaleDrawable(Drawable d, int width, int height) {
		if (d != null) {
			int oriW = d.getIntrinsicWidth();
			int oriH = d.getIntrinsicHeight();
			float scale = Math.min(width / (float) oriW, height / (float) oriH);
			d.setBounds(0, 0, (int) (oriW * scale + 0.5f), (int) (oriH * scale + 0.5f));
		}
		return d;
	}


	@Override
	public void onClick(View v) {
		// Without a listener every click is ignored; a title click is matched but triggers
		// nothing.
		if (listener == null) return;
		if (titleTextView == v) {
		} else if (leftTextView == v) {
			listener.onLeftClicked();
		} else if (rightTextView == v) {
			listener.onRightClicked();
		}
	}
}
