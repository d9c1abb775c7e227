/*
 * Shows a customer service screen: a custom action bar whose logo closes the activity, and a
 * ViewPager of three fragment pages fed by MyPagerAdapter and bound to a PagerSlidingTabStrip. The
 * adapter keeps each page fragment in a field of this activity, so each page is built at most once
 * per activity instance and then reused. The PayInfo passed in under the "PayInfo" extra is read
 * at the end of onCreate and used only in onResume, to set the screen orientation.
 */
package com.galdevik.api.pay.ui.phone.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.phone.customview.PagerSlidingTabStrip;
import com.galdevik.api.pay.ui.phone.fragment.CommonQuestionFragment;
import com.galdevik.api.pay.ui.phone.fragment.QuestionFragment;
import com.galdevik.api.pay.ui.phone.fragment.SuggestionFragment;

public class CustomerServiceActivity extends FragmentActivity{
	TabBaseFragment questionFragment;
	TabBaseFragment commonQuestionFragment;
	TabBaseFragment currentFragment;
	TabBaseFragment suggestionFragment;
	private DisplayMetrics displayMetrics;
	private PagerSlidingTabStrip tabStrip;
	private PayInfo payInfo;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customer_service_activity_layout);
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.main_activity_layout_actionbar_title);
		// 显示自定义标题
		View view = actionBar.getCustomView();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_activity_action_bg));
		ImageView logoView=(ImageView)view.findViewById(R.id.customer_activity_imgbtn_logo);
		logoView.setOnClickListener(new FinishClickListener(this));
		logoView.setVisibility(View.VISIBLE);
		TextView textView=((TextView)view.findViewById(R.id.actionbar_tv_title));
		textView.setText("客户服务");
		// Hides the home and up areas so only the custom title view fills the action bar.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.show();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayMetrics = dm;
		ViewPager pager = (ViewPager) this.findViewById(R.id.customer_service_activity_pager);
		tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.customer_service_activity_tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(pager);
		
		// The strip is hidden but still bound and styled, so no tab row is visible and the pager
		// changes pages by swiping.
		tabStrip.setVisibility(View.GONE);
		this.tabStrip.expandTabs();
		this.tabStrip.resetUnderlineColor();
		// applyDimension scales by screen density and the int cast truncates: at density 1.5, 1 dp
		// gives 1.5 and becomes 1 px, and the 4 dp indicator gives 6 px. The SP unit below also
		// applies the user's font scale, so with a scaled density of 3.0 the 20 sp text becomes 60
		// px.
		this.tabStrip.setDividerWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, displayMetrics));
		// tabs的底部线的高度
		this.tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4, displayMetrics));
		// tabs的文字大小
		this.tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,20, displayMetrics));
		// tabs被选中的文字颜色
		this.tabStrip.setSelectedTextColor(Color.parseColor("#45c01a"));
		// tabs的底部线和滑动块的颜色
		this.tabStrip.setIndicatorColor(Color.parseColor("#45c01a"));
		this.tabStrip.updateTabStyles();
		// Read after the UI is built; it is first needed in onResume, which runs after onCreate
		// returns. A missing extra leaves it null.
		this.payInfo = (PayInfo) getIntent().getSerializableExtra("PayInfo");
	}
	
	/**
	 * Gets its result entirely from the FragmentActivity dispatch; unlike MainActivity, no page
	 * sees key events first.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	/**
	 * The titles array drives the pager: getCount is its length, so positions 0 to 2 are the only
	 * ones asked for, and getPageTitle would throw for any other index.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "常见问题", "提意见", "我的意见" };
		final CustomerServiceActivity activity;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.activity = CustomerServiceActivity.this;			
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public int getCount() {
			return titles.length;
		}
		@Override
		public Fragment getItem(int position) {
			// Each case creates its fragment on first request, caches it in the activity's field
			// and returns that instance. FragmentPagerAdapter calls getItem only when it must
			// create a page, so currentFragment holds the page most recently created, not
			// necessarily the one on screen.
			switch (position) {
			case 0:// 常见问题
			{
				if (commonQuestionFragment == null)
					commonQuestionFragment = new CommonQuestionFragment();
				
				currentFragment = commonQuestionFragment;
				
				return commonQuestionFragment;
			}
			case 1:// 提意见
			{
				if (questionFragment == null)
					questionFragment = new QuestionFragment();
				
				currentFragment = questionFragment;
				
				return questionFragment;
			}
			case 2:// 我的意见
			{
				if (suggestionFragment == null)
					suggestionFragment = new SuggestionFragment();
				
				currentFragment = suggestionFragment;
				
				return suggestionFragment;
			}
			// Not reached while getCount is 3; null is returned for any other position.
			default:
				break;
			}
			
			return null;
			
		}
	}
	/**
	 * Orientation is applied again from payInfo on every resume, not only at creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PayHelper.setOrientation(this, payInfo);
	}
}
