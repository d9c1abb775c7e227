/*
 * Builds a scrollable row of TextView tabs from a ViewPager adapter's page titles and paints the
 * indicator, underline and dividers itself. setViewPager must come first, because it creates the
 * tabs and installs PageListener. PageListener records the page and offset, scrolls the row,
 * redraws, and restyles the tabs when a page is selected. Taps go the other way, through
 * TabClickListener to pager.setCurrentItem. tabCount is the shared guard: drawing and scrolling do
 * nothing while it is 0.
 */
package com.galdevik.api.pay.ui.phone.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs made from the ViewPager adapter's page titles. A tap on a tab selects its page, and
 * an indicator under the current tab follows the pager. Sizes are in pixels; the style setters
 * take effect on the tabs with updateTabStyles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	private ViewPager pager;
	private int tabCount;
	/** Page the pager is scrolled to, and how far towards the next one (0 to 1). */
	private int currentPosition = 0;
	private float currentPositionOffset = 0F;
	private int selectedPosition = 0;

	private boolean expand = false;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerWidth;
	private int dividerPadding;
	private int tabPadding;
	private int textSize;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets weighted tabs stretch to the strip's width when their content
		// is narrower than the strip.
		setFillViewport(true);
		// A scroll view skips onDraw by default. Without this line the indicator, underline and
		// dividers would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Defaults are converted from dp and sp to pixels once here. The setters afterwards take
		// pixel values as given.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows the pager from now on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any page change listener set on the pager before.
		pager.setOnPageChangeListener(new PageListener());

		PagerAdapter adapter = pager.getAdapter();
		// Old tabs are removed, so a second call rebuilds the row instead of appending to it.
		// tabCount is read from the adapter now, and later adapter changes appear only after
		// another call.
		tabsContainer.removeAllViews();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new TabClickListener(i));
			tabsContainer.addView(tab, i, tabLayoutParams());
		}
		// Both positions start at the pager's current page, so the indicator and the selected
		// colour are right before any scroll callback arrives.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	/**
	 * The tabs share the strip's width equally instead of taking their text's width.
	 */
	public void expandTabs() {
		expand = true;
		for (int i = 0; i < tabCount; i++) {
			// Only tabs that already exist get new params here. Tabs built later by setViewPager
			// pick up expand through tabLayoutParams.
			tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
	}

	/**
	 * No line across the bottom of the strip: only the indicator marks the current tab.
	 */
	public void resetUnderlineColor() {
		underlineColor = Color.TRANSPARENT;
		invalidate();
	}

	public void setDividerWidth(int dividerWidthPx) {
		dividerWidth = dividerWidthPx;
		dividerPaint.setStrokeWidth(dividerWidthPx);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	/**
	 * Neither this setter nor setSelectedTextColor redraws anything. Their values reach the tabs
	 * only through updateTabStyles.
	 */
	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
	}

	/**
	 * Applies padding, text size and colours to every tab; the selected tab gets the selected
	 * colour.
	 */
	public void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		if (expand) {
			// A width of 0 with weight 1 gives every tab an equal share of the container's width.
			return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
		}
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// Scrolls until the tab's left edge plus offset sits at the strip's left edge.
		scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// Indicator under the current tab, moved part of the way to the next one while scrolling.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Interpolates linearly toward the next tab. Example: with offset 0.25, current left 0 and
		// next left 200, left = 0.25 * 200 + 0.75 * 0 = 50.
		if (currentPositionOffset > 0F && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1F - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1F - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);

		rectPaint.setColor(underlineColor);
		// The underline spans the container's full width, which can be wider than the visible
		// strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		if (dividerWidth > 0) {
			dividerPaint.setColor(dividerColor);
			// Dividers go at the right edge of every tab except the last, inset by dividerPadding
			// at the top and bottom.
			for (int i = 0; i < tabCount - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
			}
		}
	}

	private final class TabClickListener implements View.OnClickListener {
		private final int position;

		TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(position);
		}
	}

	private final class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			// The scroll offset is the part of the tab's width the pager has moved. Example:
			// offset 0.5 on a 300px tab gives 150px.
			scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// Every tab is restyled so that only the newly selected one carries selectedTextColor.
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the row snaps to the current tab's left edge and drops any
				// fractional offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	}
}
