/*
 * Hosts the payment screen: onCreate parses a PayInfo from the JSON "result" extra, finishes at
 * once when there is none, and otherwise builds a custom action bar and three radio-button tabs,
 * each visible only if PayInfo enables it. A tab's Integer tag indexes the fragments array; clicks
 * and focus changes on a tab go through selectTab, which stores currentTab, and showFragment,
 * which swaps the fragment in the detail container only between onResume and onDestroy. Key events
 * reach the current tab's fragment first, and back presses it leaves unhandled, from the hardware
 * key or the logo, open an exit confirmation dialog.
 */
package com.galdevik.api.pay.ui.phone.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.ui.common.activity.BaseActivity;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;
import com.galdevik.api.pay.ui.phone.fragment.AliPayFragment;
import com.galdevik.api.pay.ui.phone.fragment.BankCardPayFragment;
import com.galdevik.api.pay.ui.phone.fragment.UnicomPayFragment;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;

import java.lang.reflect.Field;

public class MainActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {
    private DisplayMetrics displayMetrics;
    /**
     * Tab positions, also used as button tags and as fragments indexes; as final fields with
     * constant values they can serve as case labels in selectTab.
     */
    public final int bankCardTab = 0;// 银行卡支付
    public final int alipayTab = 1;
    public final int unicomTab = 2;
    public int currentTab = bankCardTab;
    private RadioGroup tabGroup;
    private RadioButton bankCardButton;
    private RadioButton alipayButton;
    private RadioButton unicomButton;
    private FragmentManager fragmentManager;
	private int screenWidth;
	private int screenHeight;
    /**
     * One slot per tab position, filled in initEvents and null until then.
     */
    private TabBaseFragment[] fragments = new TabBaseFragment[3];
	/**
	 * True from onResume until onDestroy; showFragment does nothing while it is false.
	 */
	private boolean resumed;
	public FrameLayout payDetailContainer;
	
	ImageView logoView;

    private volatile boolean working = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// payInfo is set before super.onCreate, so it is already in place when BaseActivity's
    	// onCreate runs; a missing or empty extra leaves it null.
    	String result = getIntent().getStringExtra("result");
		if (TextUtils.isEmpty(result)) {
			payInfo = null;
		} else {
			// Logs only the length of the JSON, not its content.
			TraceLogger.info(
					MainActivity.class.getSimpleName(),
					(new StringBuilder("[getScanResult] len:")).append(result.length())
							.toString());
			this.payInfo = JsonUtils.fromJson(result, PayInfo.class);
		}
		super.onCreate(savedInstanceState);
		// With no PayInfo, whether the extra was empty or fromJson gave null, the inherited
		// initialized flag is set and the activity finishes before any layout is set, so nothing
		// below runs.
		if(payInfo==null)
		{
			ToastUtils.showToast(context, R.string.pay_request_init_fail);
			this.initialized = true;
			finish();
			return;
		}
        setContentView(R.layout.main_activity);
        
        // Reflection makes this ViewConfiguration report no permanent menu key, so the action bar
        // shows its overflow menu even on devices that have such a key; if the private field is
        // absent or not writable, the exception is printed and setup goes on.
        try {
        	ViewConfiguration mconfig = ViewConfiguration.get(this);
        	Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        	menuKeyField.setAccessible(true);
        	menuKeyField.setBoolean(mconfig, false);
         } catch (Exception e) {
             e.printStackTrace();
         }
         
        // Screen size is read once, in the orientation current at creation, and reused in
        // onConfigurationChanged.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        fragmentManager = getSupportFragmentManager();
		ActionBar actionBar = getActionBar();
		// A missing action bar is tolerated here; logoView then stays null and the logo branch of
		// onClick is never reached.
		if (actionBar != null) {
			actionBar.setCustomView(R.layout.main_activity_layout_actionbar_title);
			// 显示自定义标题
			View view = actionBar.getCustomView();
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_activity_action_bg));
			logoView=(ImageView)view.findViewById(R.id.customer_activity_imgbtn_logo);
			logoView.setOnClickListener(this);
			TextView textView=((TextView)view.findViewById(R.id.actionbar_tv_title));
			textView.setText("支付");
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.show();
		}
		initViews();
		initEvents();
	}

	/**
	 * The activity's onTouchEvent runs only for touches no view consumed, such as taps on empty
	 * space; it then hides the soft keyboard of the focused view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getSource() != R.id.bankcard_fragment_et_bank_number) {
			View focus = getCurrentFocus();
			if (focus != null) {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
		return super.onTouchEvent(event);
	}

	protected void initViews() {
		payDetailContainer=(FrameLayout)findViewById(R.id.main_activity_pay_detail_fragment);
		tabGroup = (RadioGroup) findViewById(R.id.main_activity_tab_radiogroup);
		bankCardButton = (RadioButton) findViewById(R.id.main_activity_tab_bank_card);
		alipayButton = (RadioButton) findViewById(R.id.main_activity_tab_alipay);
		unicomButton = (RadioButton) findViewById(R.id.main_activity_tab_unicom);
	}

	protected void initEvents() {
		bankCardButton.setOnClickListener(this);
		bankCardButton.setOnFocusChangeListener(this);
		// The tags are indexes into fragments. onClick and onFocusChange read them back.
		bankCardButton.setTag(bankCardTab);
		alipayButton.setOnClickListener(this);
		alipayButton.setOnFocusChangeListener(this);
		alipayButton.setTag(alipayTab);
		unicomButton.setOnClickListener(this);
		unicomButton.setOnFocusChangeListener(this);
		unicomButton.setTag(unicomTab);
		// Explicit key focus order: down goes bank card, Alipay, unicom, and up goes back. Since
		// onFocusChange selects a tab, moving focus with the keys also switches tabs.
		bankCardButton.setNextFocusDownId(R.id.main_activity_tab_alipay);
		alipayButton.setNextFocusDownId(R.id.main_activity_tab_unicom);
		alipayButton.setNextFocusUpId(R.id.main_activity_tab_bank_card);
		unicomButton.setNextFocusUpId(R.id.main_activity_tab_alipay);
		// Visibility follows the PayInfo flags; a GONE button keeps its listeners and tag but
		// cannot be clicked or focused.
		if (payInfo.isAlipay()) {
			alipayButton.setVisibility(View.VISIBLE);
		} else {
			alipayButton.setVisibility(View.GONE);
		}
		if (payInfo.isBankcard()) {
			bankCardButton.setVisibility(View.VISIBLE);

		} else {
			bankCardButton.setVisibility(View.GONE);
		}
		if (payInfo.isUnicom()) {
			unicomButton.setVisibility(View.VISIBLE);

		} else {
			unicomButton.setVisibility(View.GONE);
		}
		// All three fragments are created even when their tab is hidden.
		fragments[bankCardTab]=new BankCardPayFragment();
		fragments[alipayTab]=new AliPayFragment();
		fragments[unicomTab]=new UnicomPayFragment();
	}

	@Override
	protected void onResume() {
		// Set first, so tab selections made from here on can swap fragments.
		resumed=true;
		super.onResume();
		PayHelper.setOrientation(this, payInfo);
	}
	
	@Override	
	protected void onDestroy() {
		resumed=false;
		super.onDestroy();
	}
	
	/**
	 * currentTab is stored even when showFragment then does nothing because the activity is not
	 * resumed, so key routing follows the chosen tab at once. The group is cleared before
	 * checking, so no other button stays checked.
	 */
	private void selectTab(int position) {
		currentTab = position;
		Log.e("sheng","setTabCheckByTag  mCurr_Tab =="+ currentTab);
		switch (position) {
		case bankCardTab:// 银行卡支付
			tabGroup.clearCheck();
			bankCardButton.setChecked(true);
			showFragment(bankCardTab);
			break;
		case alipayTab:// 支付宝
			tabGroup.clearCheck();
			alipayButton.setChecked(true);
			showFragment(alipayTab);
			break;
		case unicomTab:// 运营商支付
			tabGroup.clearCheck();
			unicomButton.setChecked(true);
			showFragment(unicomTab);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Example: with bank card shown, choosing Alipay finds fragments[1] not added, so replace puts
	 * it in the container and removes the bank card fragment; choosing Alipay again finds it added
	 * and only shows it. commitAllowingStateLoss lets the replace go through even after state was
	 * saved, where plain commit would throw. fragmentManager is normally set in onCreate and is
	 * fetched again only if still null.
	 */
	private void showFragment(int index)
	{
		if(!resumed)
			return;
		
		if(fragmentManager==null)
		{
			fragmentManager=getSupportFragmentManager();
		}
		if(fragments[index].isAdded())
		{
			fragmentManager.beginTransaction().show(fragments[index]).commit();
		}else
		{
			fragmentManager.beginTransaction().replace(R.id.main_activity_pay_detail_fragment, fragments[index]).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Selects v's tab whether v gained or lost focus, after hiding the keyboard using v's window
	 * token.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() != R.id.bankcard_fragment_et_bank_number) {
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		selectTab((Integer)v.getTag());
	}
	

	@Override
	public void onClick(View v) {
		// The logo acts like a back press: a synthetic back key-down goes to the current tab's
		// fragment, and only if that returns false does the exit dialog open. Other clicks come
		// from the three tab buttons, whose Integer tags pick the tab.
		if (v.getId() == R.id.customer_activity_imgbtn_logo) {
			KeyEvent event=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			boolean result=fragments[currentTab].handleKeyEvent(event);
			if(!result)
			{
				confirmExit();
			}
			return;
		}
		selectTab((Integer) v.getTag());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Opens CustomerServiceActivity with payInfo under the "PayInfo" key that activity reads
		// back; the item is still passed to super, whose value is returned.
		if (id == R.id.main_activity_menu_custom_service) {
			Intent intent = new Intent();
			intent.putExtra("PayInfo", payInfo);
			intent.setClass(this, CustomerServiceActivity.class);
			this.startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The pay tabs report their result here (1001 paid, 1002 failed); it ends the pay with that code.
	 */
	public void onPayResult(int code) {
		notifyPayEnd(code);
	}
	
	/**
	 * Builds the two dialog buttons in code: both have weight 1.0, so they split the row's
	 * leftover width equally, and their margins are raw pixels (20), not dp. Confirm ends the pay
	 * through ExitConfirmListener; the other button gets ContinuePayListener.
	 */
	private void confirmExit()
	{
		Button confirm = new Button(this);
		confirm.setText("确认退出");
		confirm.setBackgroundResource(R.drawable.select_btn_goon);
		LinearLayout.LayoutParams confirmParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		confirmParam.setMargins(20, 0, 0, 0);
		confirm.setLayoutParams(confirmParam);
		confirm.setOnClickListener(new ExitConfirmListener(MainActivity.this));

		Button refuse = new Button(this);
		refuse.setText("继续支付");
		refuse.setBackgroundResource(R.drawable.select_btn_back);
		LinearLayout.LayoutParams refuseParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		refuseParam.setMargins(20, 0, 20, 0);
		refuse.setLayoutParams(refuseParam);
		refuse.setOnClickListener(new ContinuePayListener(this));

		DialogUtils.showDialog(this,
				new Button[] { confirm, refuse }, "确认退出支付", "交易未完成，是否结束支付？");
	}
	
	/**
	 * Runs only when the activity handles orientation changes itself instead of being recreated.
	 * Widths come from the size read in onCreate: created in portrait at 1080 x 1920, portrait
	 * gives 1080 / 4 = 270 px and landscape gives 1920 / 6 = 320 px; any other orientation leaves
	 * the width as it was.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams p = tabGroup.getLayoutParams();
			Log.i("getthis", p.width + "   "
					+ p.height);
			p.width = screenWidth/4;
			tabGroup.setLayoutParams(p);
			
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.LayoutParams p = tabGroup.getLayoutParams();
			p.width = screenHeight/6;
			tabGroup.setLayoutParams(p);
		}
		
	}
	
	/**
	 * Reached only for keys the current tab left unhandled in dispatchKeyEvent; a back key, as
	 * judged by KeyCodeUtil, opens the exit dialog and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyCodeUtil.isBackKey(keyCode))
		{
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every key event, down and up, goes to the current tab's fragment before normal dispatch;
	 * when the fragment returns true, onKeyDown never sees the event.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 当前页签先处理按键
		if(fragments[currentTab].handleKeyEvent(event))
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
