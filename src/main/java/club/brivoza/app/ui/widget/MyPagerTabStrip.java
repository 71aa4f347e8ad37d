/*
 * Horizontally scrolling tab bar kept in step with a ViewPager. setViewPager registers an internal
 * page listener, and populateTabs builds one child view per adapter page inside a single
 * horizontal LinearLayout. A tab is an icon button when the adapter implements TabIconProvider;
 * otherwise it is an inflated title layout that can carry a badge and a "more" button. Page scroll
 * callbacks update currentPosition and positionOffset, scroll the strip and redraw it. onDraw then
 * paints the underline, an indicator interpolated between the current and next tab, and dividers.
 * Paint-only setters just invalidate, text setters restyle existing children through
 * updateTabStyles, and margin and width values take effect at the next populateTabs.
 */
package club.brivoza.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.R;

import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 与ViewPager联动的横向滚动Tab栏，支持指示条、角标和“更多”按钮。
 */
public class MyPagerTabStrip extends HorizontalScrollView {
	/**
	 * Implemented by a ViewPager adapter to get image-button tabs; populateTabs then asks it for a
	 * drawable resource id per page instead of reading page titles.
	 */
	public interface TabIconProvider {
		int getIconResource(int index);
	}

	/**
	 * Read with obtainStyledAttributes in the constructor, so index 0 is the text size and index 1
	 * the text color, following this array's order.
	 */
	private static final int[] TEXT_ATTRS = new int[]{
			android.R.attr.textSize,
			android.R.attr.textColor
	};

	/**
	 * onTabClick fires before the pager switches pages; onTabDoubleTap comes from the per-tab
	 * GestureDetector set up in addTab.
	 */
	public interface OnTabClickListener {
		void onTabClick(int position);
		void onTabDoubleTap(int position);
	}

	/**
	 * Receives the pager's callbacks, updates the strip, then forwards each callback to
	 * pageChangeListener.
	 */
	private final InternalPageChangeListener pageListener = new InternalPageChangeListener();
	private LinearLayout tabContainer;
	private ViewPager viewPager;
	/**
	 * Adapter count cached by the last populateTabs; the loops in updateTabStyles, updateBadges
	 * and onDraw index container children by it, so it must match the container's child count.
	 */
	private int pageCount;

	/**
	 * Page at the left of the current scroll, set by onPageScrolled; the indicator is drawn under
	 * this tab.
	 */
	private int currentPosition = 0;
	/**
	 * Tab drawn with selectedTextColor and selectedTypeface; set by onPageSelected or
	 * setSelectedTextColorAndIndex.
	 */
	private int selectedIndex = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page, used to slide the
	 * indicator.
	 */
	private float positionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF00BAA2;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x00000000;

	private boolean weightedTabs = false;
	private boolean showUnderline = true;

	/**
	 * These start as dp; the constructor converts each to px before XML attributes may replace
	 * them.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int textInset = 0;
	private int dividerPadding = 12;
	private int tabPadding = 18;
	private int strokeWidth = 1;

	/**
	 * textSize is converted from dp to px in the constructor, while tabHeight stays in dp and
	 * getTabHeight converts it on every read.
	 */
	private int textSize = 12;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private Typeface selectedTypeface = Typeface.DEFAULT;
	private Typeface textTypeface = null;
	private int textStyle = Typeface.NORMAL;
	private int tabHeight = 39;
	/**
	 * Extra px for the last tab (only with hasLastTabPadding) and the first tab; addTextTab adds
	 * them to tabPadding in the title margins and onDraw trims the indicator by them.
	 */
	int rightPadding;
	int leftPadding ;

	/**
	 * Last x passed to scrollTo, so scrollToTab skips the call when the target has not moved.
	 */
	private int lastScrollX = 0;
	/**
	 * Applied to every tab by updateTabStyles; clearTabBackground sets it to 0, which removes the
	 * background.
	 */
	private int tabBackgroundResId = R.drawable.pager_tab_strip_background;
	/**
	 * When true, addTab gives each tab a fixed width (tabWidth, or totalWidth / pageCount), and
	 * middle text tabs keep the layout's own title margins.
	 */
	private boolean fillWidthTabs = true;
	/**
	 * When true, onDraw takes the indicator inset from the title's left offset inside the current
	 * tab.
	 */
	private boolean useTextInset = false;
	/**
	 * Tab position to badge count: above 0 shows the number, 0 or below shows a plain dot, and no
	 * entry shows nothing.
	 */
	private HashMap<Integer, Integer> badgeCounts = new HashMap<>();
	/**
	 * Positions whose "more" button updateTabStyles makes visible; all other text tabs get GONE.
	 */
	private List<Integer> moreVisibleTabs = new ArrayList<>();
	private OnTabClickListener tabListener = null;
	private OnMoreClickListener moreClickListener = null;

	private Paint backgroundPaint;

	/**
	 * One params object reused across addTab calls; in fill-width mode its width is reset before
	 * each tab is added.
	 */
	private LinearLayout.LayoutParams fixedTabParams;
	/**
	 * Zero width with weight 1, so tabs split the container width equally when weightedTabs is
	 * set.
	 */
	private LinearLayout.LayoutParams weightedTabParams;

	/**
	 * Optional outside listener that gets each pager callback after the strip has handled it.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener;
	private Locale locale;
	boolean hasLastTabPadding = false;
	/**
	 * In px, starting from AppUtils.getScreenWidth(); in fill-width mode it is split evenly across
	 * the tabs unless tabWidth is set.
	 */
	private int totalWidth = AppUtils.getScreenWidth();
	/**
	 * In px. Above 0, set by setTabWidth, it is each tab's width in fill-width mode instead of a
	 * share of totalWidth.
	 */
	private int tabWidth = 0;

	public MyPagerTabStrip(Context context) {
		this(context, null);
	}

	public MyPagerTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyPagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Filling the viewport stretches a narrow tab row to the strip's width, and
		// setWillNotDraw(false) is needed so this ViewGroup's onDraw runs at all.
		setFillViewport(true);
		setWillNotDraw(false);

		// Sole child of this HorizontalScrollView; every tab is added here, and onDraw measures
		// tabs through it.
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tabContainer.setClipToPadding(false);
		tabContainer.setClipChildren(false);
		addView(tabContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Converting first makes the px values the fallbacks for the attribute reads below.
		scrollOffset = dipToPx(scrollOffset);
		indicatorHeight = dipToPx(indicatorHeight);
		underlineHeight = dipToPx(underlineHeight);
		dividerPadding = dipToPx(dividerPadding);
		tabPadding = dipToPx(tabPadding);
		strokeWidth = dipToPx(strokeWidth);
		textSize = dipToPx(textSize);

		TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		textSize = a.getDimensionPixelSize(0, textSize);
		textColor = a.getColor(1, textColor);
		a.recycle();

		// Numeric indexes follow the MyPagerTabStrip styleable's attribute order; a missing
		// attribute keeps the px default from above.
		a = context.obtainStyledAttributes(attrs, R.styleable.MyPagerTabStrip);
		indicatorColor = a.getColor(2, indicatorColor);
		underlineColor = a.getColor(9, underlineColor);
		dividerColor = a.getColor(0, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(3, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(10, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(1, dividerPadding);
		tabPadding = a.getDimensionPixelSize(7, tabPadding);
		tabBackgroundResId = a.getResourceId(6, tabBackgroundResId);
		weightedTabs = a.getBoolean(5, weightedTabs);
		scrollOffset = a.getDimensionPixelSize(4, scrollOffset);
		showUnderline = a.getBoolean(8, showUnderline);
		a.recycle();

		// tabPadding is in px at this point, so it is divided by density and rounded back to dp,
		// because updateRightPadding's argument is documented as dp.
		updateRightPadding(Math.round(tabPadding / dm.density));

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(strokeWidth);

		fixedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		weightedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

		if (locale == null) {
			locale = getResources().getConfiguration().locale;
		}

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;

		// The adapter must already be set, because populateTabs reads its count and titles
		// straight away.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager没有设置Adapter。");
		}

		pager.addOnPageChangeListener(pageListener);

		populateTabs();
	}

	/**
	 * 设置ViewPager，并指定Tab是否铺满宽度。
	 */
	public void bindViewPager(ViewPager pager, boolean fillWidthTabs) {
		// Fill mode is set first because addTab reads it while the tabs are being built.
		setFillWidthTabs(fillWidthTabs);
		setViewPager(pager);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only stores the listener, so it can be set before or after setViewPager.
		this.pageChangeListener = listener;
	}

	/**
	 * Rebuilds every tab from the adapter: it clears the container, creates one view per page,
	 * restyles them, and after the next layout scrolls to the pager's current item. viewPager must
	 * be set, and text tabs need a non-null page title because toString is called on it.
	 */
	public void populateTabs() {
		tabContainer.removeAllViews();

		pageCount = viewPager.getAdapter().getCount();

		for (int i = 0; i < pageCount; i++) {
			if (viewPager.getAdapter() instanceof TabIconProvider) {
				addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getIconResource(i));
			} else {
				addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
			}
		}

		updateTabStyles();

		// Tab positions are known only after layout, so the scroll waits for a global layout pass,
		// and the listener removes itself so it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = viewPager.getCurrentItem();
				scrollToTab(currentPosition, 0);
			}
		});
		invalidate();
	}

	@SuppressLint("InflateParams")
	private void addTextTab(final int position, String title) {
		// Each text tab gets its height from getTabHeight; the title, badge views and "more"
		// button are looked up by id inside it.
		ConstraintLayout layout = (ConstraintLayout) View.inflate(getContext(), R.layout.personal_tab_item, null);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.getTabHeight()));
		final TextView textView = layout.findViewById(R.id.personal_item_title);
		textView.setText(title);

		// The first tab gets leftPadding extra on the left, and the last gets rightPadding extra
		// on the right only with hasLastTabPadding. Middle tabs get tabPadding on both sides only
		// when not filling the width. With a single tab, the first-tab margins are set last and
		// win.
		if ((position == pageCount - 1 && hasLastTabPadding) || position == 0) {
			//如果是最后一个,有设置最后的padding,设置最后一个的padding
			if (position == pageCount - 1 && hasLastTabPadding) {
				ConstraintLayout.LayoutParams textViewLp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
				textViewLp.leftMargin = tabPadding;
				textViewLp.rightMargin = getRightPadding() + tabPadding;
				textView.setLayoutParams(textViewLp);
			}
			//如果是第一个,设置第一个的padding
			if (position == 0) {
				ConstraintLayout.LayoutParams textViewLp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
				textViewLp.leftMargin = getLeftPadding() + tabPadding;
				textViewLp.rightMargin = tabPadding;
				textView.setLayoutParams(textViewLp);
			}
		} else {
			if (!fillWidthTabs) {
				ConstraintLayout.LayoutParams textViewLp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
				textViewLp.leftMargin = tabPadding;
				textViewLp.rightMargin = tabPadding;
				textView.setLayoutParams(textViewLp);
			}
		}

		LinearLayout moreLayout = layout.findViewById(R.id.personal_item_more);
		// Reports this tab's position to moreClickListener; the button is visible only for
		// positions in moreVisibleTabs.
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (moreClickListener != null) {
					moreClickListener.onMoreClick(position);
				}
			}
		});

		addTab(position, layout);
	}

	public interface OnMoreClickListener {
		void onMoreClick(int position);
	}

	public void setTabClickListener(OnTabClickListener listener) {
		// Rebuilds the tabs through populateTabs, so a pager must already be bound.
		tabListener = listener;
		populateTabs();
	}

	/**
	 * Icon tabs are plain ImageButtons, so updateTabStyles and updateBadges, which only handle
	 * ConstraintLayout tabs, give them only a background.
	 */
	private void addIconTab(final int position, int resId) {
		ImageButton imageButton = new ImageButton(getContext());
		imageButton.setImageResource(resId);
		addTab(position, imageButton);
	}

	public void setLastTabPadded(boolean hasLastTabPadding) {
		// Rebuilds the tabs, because last-tab margins are set only when tabs are created; a pager
		// must already be bound.
		this.hasLastTabPadding = hasLastTabPadding;
		populateTabs();
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	/**
	 * 更新右边间距值
	 *
	 * @param paddingRight Dp间距值
	 */
	public void updateRightPadding(int paddingRight) {
		// addTextTab adds tabPadding back on the last tab's right margin. If tabPadding is
		// unchanged in between, that margin equals the converted argument, e.g. 20 dp gives
		// dipToPx(20) whatever tabPadding is.
		rightPadding = AppUtils.dipToPx(paddingRight) - getTabPadding();
	}

	private void addTab(final int position, View tabView) {
		tabView.setFocusable(true);
		tabView.setOnClickListener(new PagerTabClickListener(this,position));
		// One detector per tab captures its position, so a double tap reports that tab.
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (tabListener != null) {
					tabListener.onTabDoubleTap(position);
				}
				return super.onDoubleTap(e);
			}
		});

		// Returns the detector's result, so touches it does not consume still reach the click
		// listener; long press is turned off on each touch.
		tabView.setOnTouchListener((v, event) -> {
			gestureDetector.setIsLongpressEnabled(false);
			return gestureDetector.onTouchEvent(event);
		});

		// For example, a totalWidth of 1080 px with 4 pages gives each tab 270 px; integer
		// division drops any remainder, and a tabWidth above 0 takes priority.
		if (isFillWidthTabs()) {
			// 如果需要铺满，重置参数
			fixedTabParams.width = tabWidth > 0 ? tabWidth : totalWidth / pageCount;
		} else {
			fixedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}

		// weightedTabs overrides both modes, and the weighted params make tabs share the container
		// width.
		tabContainer.addView(tabView, position, weightedTabs ? weightedTabParams : fixedTabParams);
	}

	/**
	 * Called from PagerTabClickListener; tabListener is told first, then the page switches.
	 */
	final void onTabTapped(int i, View v) {
		if (tabListener != null) {
			tabListener.onTabClick(i);
		}

		selectTab(i);
	}

	public void selectTab(int position) {
		if (viewPager != null) {
			// Switches without smooth scroll; the pager's own callbacks then move the indicator
			// and the selection.
			viewPager.setCurrentItem(position, false);
		}
	}

	/**
	 * 设置全局宽，铺满时各Tab平分该宽度
	 *
	 * @param totalWidth Dp值
	 */
	public void setTotalWidth(int totalWidth){
		// Converted from dp; resetting tabWidth makes the even split apply. It affects only tabs
		// built by a later populateTabs.
		this.totalWidth = dipToPx(totalWidth);
		this.tabWidth = 0;
	}

	/**
	 * 可调整Tab内文本内边距
	 *
	 * @param tabPadding 内边距
	 */
	public void setTabPadding(int tabPadding) {
		// Value is in px; invalidate only redraws, and tabs keep the margins set when they were
		// created until populateTabs runs again.
		this.tabPadding = tabPadding;
		invalidate();
	}

	/**
	 * 可调整Tab内文本内边距
	 *
	 * @param tabPadding Dp间距值
	 */
	public void setTabPaddingDp(int tabPadding) {
		this.tabPadding = dipToPx(tabPadding);
		invalidate();
	}

	/**
	 * Restyles existing tabs in place and assumes the container holds pageCount children.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < pageCount; i++) {
			View tabView = tabContainer.getChildAt(i);
			tabView.setBackgroundResource(tabBackgroundResId);

			if (tabView instanceof ConstraintLayout) {
				ConstraintLayout layout = (ConstraintLayout) tabView;
				layout.getLayoutParams().height = this.getTabHeight();
				TextView tabTitle = layout.findViewById(R.id.personal_item_title);
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tabTitle.setTypeface(textTypeface, textStyle);
				tabTitle.setTextColor(textColor);

				// The selected tab overrides the base color and switches to selectedTypeface
				// without textStyle.
				if (i == selectedIndex) {
					tabTitle.setTextColor(selectedTextColor);
					tabTitle.setTypeface(selectedTypeface);
				}

				LinearLayout moreLayout = layout.findViewById(R.id.personal_item_more);
				if (moreVisibleTabs.contains(i)) {
					moreLayout.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(moreLayout, View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(moreLayout, View.GONE);
				}
			}
		}
	}

	/**
	 * Scrolls so the tab left plus a pixel offset sits scrollOffset px from the edge; the first
	 * tab at rest is scrolled to its own left. E.g. with a left of 400, offset 0 and scrollOffset
	 * 156, it scrolls to 244, and HorizontalScrollView clamps the value into its range.
	 */
	private void scrollToTab(int tabPosition, int positionOffset) {
		// With no tabs there is no child to measure.
		if (pageCount == 0) {
			return;
		}

		int newScrollX = tabContainer.getChildAt(tabPosition).getLeft() + positionOffset;

		if (tabPosition > 0 || positionOffset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing can be drawn before tabs exist, and drawing is skipped in the layout editor.
		if (isInEditMode() || pageCount == 0) {
			return;
		}

		final int height = getHeight();

		rectPaint.setColor(underlineColor);
		// Spans the whole tab container, because the canvas is translated by the scroll position.
		canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, rectPaint);

		rectPaint.setColor(indicatorColor);
		View currentTab = tabContainer.getChildAt(currentPosition);

		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// With useTextInset on, the inset becomes the title's left offset in the tab and trims
		// both ends of the indicator; the value stays in textInset for later frames.
		if (currentTab instanceof ConstraintLayout && isUseTextInset()) {
			View title = currentTab.findViewById(R.id.personal_item_title);
			textInset = title.getLeft();
		}
		//Tab排列的第一个,加上左边距
		if (currentPosition == 0) {
			lineLeft = currentTab.getLeft() + getLeftPadding();
		}
		//如果是最后一个并且有设置 Padding
		if (currentPosition == pageCount - 1 && hasLastTabPadding) {
			lineRight = currentTab.getRight() - getRightPadding();
		}

		// While scrolling toward the next page, each edge moves linearly. E.g. with leftPadding 0,
		// a current tab at 0..200, the next at 200..500 and an offset of 0.5, the edges are 100
		// and 350.
		if (positionOffset > 0f && currentPosition < pageCount - 1) {
			View nextTab = tabContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
			lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);

			// Heading into a padded last tab, the right edge is capped at that tab's right minus
			// rightPadding, so it never passes where it will come to rest.
			if (currentPosition == pageCount - 2 && hasLastTabPadding) {
				int nextItemRightAfterRemovePadding = tabContainer.getChildAt(currentPosition + 1).getRight() - getRightPadding();
				lineRight = lineRight > nextItemRightAfterRemovePadding ? nextItemRightAfterRemovePadding : lineRight;
			}
		}
		canvas.drawRect(lineLeft + textInset, height - indicatorHeight, lineRight - textInset, height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of every tab but the last, inset dividerPadding from top
		// and bottom; the default color is fully transparent.
		for (int i = 0; i < pageCount - 1; i++) {
			View tab = tabContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	public void setTextInset(int textInset) {
		// Converted from dp; with useTextInset on, onDraw replaces this value.
		this.textInset = dipToPx(textInset);
		invalidate();
	}

	public boolean isUseTextInset() {
		return useTextInset;
	}

	public void setUseTextInset(boolean useTextInset) {
		this.useTextInset = useTextInset;
	}

	public void showDot(int position) {
		// A count of 0 makes updateBadges show the plain dot image instead of a number.
		setBadgeCount(position, 0);
	}

	public void setBadgeCount(int position, int count) {
		// Stored even if the tab does not exist yet; updateBadges applies it once tabs are
		// present.
		badgeCounts.put(position, count);
		updateBadges();
	}

	/**
	 * On every text tab it hides both badge views, then shows the number for counts above 0 or the
	 * dot for 0 and below.
	 */
	public void updateBadges() {
		for (int i = 0; i < pageCount; i++) {
			View tabView = tabContainer.getChildAt(i);
			if (tabView instanceof ConstraintLayout) {
				ConstraintLayout layout = (ConstraintLayout) tabView;
				ImageView imageView = layout.findViewById(R.id.personal_item_new);
				TextView textView = layout.findViewById(R.id.personal_item_new_num);
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(textView, View.GONE);
				if (!badgeCounts.containsKey(i) || !(badgeCounts.get(i) instanceof Integer) || badgeCounts.get(i) == null) {
					continue;
				}

				int nums = badgeCounts.get(i);
				if (nums > 0) {
					textView.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
					textView.setText(String.valueOf(nums));
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void clearBadge(Integer position) {
		// Redraws only when an entry was actually removed; unknown positions do nothing.
		if (badgeCounts.containsKey(position)) {
			badgeCounts.remove(position);
			updateBadges();
		}
	}

	/**
	 * Redraws the badge views, so dots set before the tabs were built show up.
	 */
	public void enableDots() {
		updateBadges();
	}

	public void hideDot(int position) {
		clearBadge(position);
	}

	public boolean isDotShown(int position) {
		return hasBadge(position);
	}

	/**
	 * Kept for callers that place the dot by an offset; the dot sits where the tab layout puts it.
	 */
	public void setDotOffset(int offsetDp) {
		updateBadges();
	}

	/**
	 * Rebuilds the tabs after the pager's adapter changed its pages.
	 */
	public void notifyDataSetChanged() {
		// Does nothing until a pager is bound; badges are applied again because populateTabs
		// creates fresh tab views.
		if (viewPager != null) {
			populateTabs();
			updateBadges();
		}
	}

	/**
	 * Tabs share the strip's width equally.
	 */
	public void setShouldExpand() {
		// Both flags are read in addTab, so this applies at the next populateTabs.
		weightedTabs = true;
		setFillWidthTabs(true);
	}

	/**
	 * Tabs keep their own widths and the strip scrolls.
	 */
	public void setScrollable() {
		weightedTabs = false;
		setFillWidthTabs(false);
	}

	/**
	 * Width of each tab in dp, for tabs that fill the strip.
	 */
	public void setTabWidth(int tabWidthDp) {
		tabWidth = dipToPx(tabWidthDp);
	}

	public void hideDivider() {
		setDividerColor(0x00000000);
	}

	public void setDefaultIndicatorHeight() {
		// 2 is in dp; setIndicatorHeight converts it.
		setIndicatorHeight(2);
	}

	public void setDefaultUnderlineHeight() {
		// A height of 0 makes the underline rectangle empty, so nothing is drawn.
		setUnderlineHeight(0);
	}

	public void setDefaultTextSize() {
		// 15 sp is converted by spToPx and applied to the existing tabs.
		setTextSizeSp(15);
	}

	public void clearTabBackground() {
		tabBackgroundResId = 0;
		updateTabStyles();
	}

	public boolean hasBadge(int position) {
		return badgeCounts.containsKey(position);
	}

	public boolean isFillWidthTabs() {
		return fillWidthTabs;
	}

	public void setFillWidthTabs(boolean fillWidthTabs) {
		this.fillWidthTabs = fillWidthTabs;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		// The argument is converted from dp to px here.
		this.indicatorHeight = dipToPx(indicatorLineHeightPx);
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		// Unlike setIndicatorHeight, this setter and setDividerPadding take px directly.
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	public void setTextSizeSp(int textSizeSp) {
		this.textSize = spToPx(textSizeSp);
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		setSelectedTextColorAndIndex(textColor, selectedIndex);
	}

	public void setSelectedTextColorAndIndex(int textColor, int index) {
		this.selectedTextColor = textColor;
		// A new index moves the selected styling to another tab; the next onPageSelected
		// overwrites it.
		this.selectedIndex = index;
		updateTabStyles();
	}

	public void setSelectedTypeface(Typeface selectedTypeface) {
		this.selectedTypeface = selectedTypeface;
		updateTabStyles();
	}

	public int getTabPadding() {
		return tabPadding;
	}

	/**
	 * Carries only currentPosition across a state save and restore; after restoring, the indicator
	 * is drawn under that tab.
	 */
	static class SavedState extends BaseSavedState {
		int currentPosition;
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			currentPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}
	}

	/**
	 * Applies each pager callback to the strip first, then forwards it to pageChangeListener.
	 */
	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			MyPagerTabStrip.this.positionOffset = positionOffset;
			// The offset in px is the fraction of the current tab's width, e.g. a 300 px tab at
			// 0.4 gives 120, so the strip scrolls in step with the page.
			scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest, snaps the scroll to the pager's current item with no offset.
				scrollToTab(viewPager.getCurrentItem(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection styling follows the selected page, while the indicator follows the scroll
			// position.
			selectedIndex = position;
			updateTabStyles();
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast requires the state to come from this class's onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPosition = currentPosition;
		return savedState;
	}

	/**
	 * @param tabHeight Dp间距值
	 */
	public void setTabHeight(int tabHeight) {
		// Stored in dp; it applies to tabs at their next populateTabs or updateTabStyles.
		this.tabHeight = tabHeight;
		invalidate();
	}

	public int getTabHeight() {
		return dipToPx(tabHeight);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dipToPx(float dpValue) {
		// The cast truncates, e.g. 12.6 px becomes 12.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
	}

	private int spToPx(float spValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
	}
}
