/*
 * Binds a phone number: the user enters a number, asks for a captcha, then submits number and
 * captcha together. Each request goes through UnicomPayHelper with a new PayHolder carrying this
 * activity, the PayInfo from the "PayInfo" extra and the one PayResultCallback built with the
 * activity. The working field guards both requests, so neither starts while it is not IDLE, and a
 * CaptchaCountdownTimer is built on this activity in onCreate.
 */
package com.galdevik.api.pay.ui.phone.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.PayHelper;
import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.pay.ui.phone.customview.CustomEditText;
import com.galdevik.api.utils.TraceLogger;

public class PhoneNumberManagerActivity extends Activity implements View.OnClickListener {

	// 绑定手机按钮tag
	private final int codeTag = 10;   
	// 手机号码长度
	private final int phoneLength = 11;  
	// 获取验证码按钮tag
	private final int countdownTag = 100;   
	/**
	 * Its click submits number and captcha through doBindPhone.
	 */
	private Button getCodeButton;
	// 验证码计时器
	CountDownTimer countdownTimer;
	private CustomEditText codeEdit;
	private CustomEditText phoneEdit;
	boolean requesting;
	
	/**
	 * Its click asks for a captcha, and doGetCaptcha goes on only while this button is enabled.
	 */
	Button countdownButton;
	private PayInfo payInfo;
	/**
	 * 支付API回调。
	 */
	private ProgressCallback payCallback = new PayResultCallback(this);
	private ImageView logoView;
	// 当前状态
	int working = IDLE;
	// 空闲状态
	private static final int IDLE = 0;
	// 请求中状态
	private static final int REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceLogger.info(PhoneNumberManagerActivity.class.getSimpleName(), "[onCreate] ");
		payInfo = (PayInfo) getIntent().getSerializableExtra("PayInfo");
		setContentView(R.layout.phonenumber_manager_activity_layout);
		phoneEdit=(CustomEditText) findViewById(R.id.phonenumber_manager_activity_pnonenumber_et);
		codeEdit=(CustomEditText) findViewById(R.id.phonenumber_manager_activity_custom_et);
		getCodeButton=(Button)findViewById(R.id.phonenumber_manager_activity_btn_get_check_code);
		countdownButton=(Button)findViewById(R.id.phonenumber_manager_activity_btn_countdown);
		// Tags are set here, but onClick dispatches on view ids.
		countdownButton.setTag(countdownTag);
		getCodeButton.setTag(codeTag);
		// Each field gets a label, input setup and empty text; maxLength caps the captcha at 6
		// characters and the phone at phoneLength, 11.
		phoneEdit.setLabel("手机号：");
		phoneEdit.setupInput();
		phoneEdit.setInputText("");
		codeEdit.setMaxLength(6);
		phoneEdit.setMaxLength(phoneLength);
		codeEdit.setLabel("验证码：");
		codeEdit.setupInput();
		codeEdit.setInputText("");
		getCodeButton.setOnClickListener(this);
		countdownButton.setOnClickListener(this);
		ActionBar actionBar = getActionBar();
		// With no action bar, logoView stays null and the logo branch of onClick is never reached.
		if (actionBar != null) {
			actionBar.setCustomView(R.layout.main_activity_layout_actionbar_title);
			// 显示自定义标题
			View view = actionBar.getCustomView();
			logoView=(ImageView)view.findViewById(R.id.customer_activity_imgbtn_logo);
			logoView.setOnClickListener(this);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_activity_action_bg));
			TextView textView=((TextView)view.findViewById(R.id.actionbar_tv_title));
			textView.setText("绑定手机");
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.show();
		}
		// Built once with this activity; this class does not start it itself.
		countdownTimer=new CaptchaCountdownTimer(this);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Orientation is applied before super.onResume here, the reverse of the order in the other two
	 * activities.
	 */
	@Override
	protected void onResume() {
		PayHelper.setOrientation(this,payInfo);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the logo closes the screen through cancelEnter.
		final int id = v.getId();
		if (id == R.id.phonenumber_manager_activity_btn_countdown) {
			// 获取验证码
			doGetCaptcha();
		} else if (id == R.id.phonenumber_manager_activity_btn_get_check_code) {
			// 绑定手机
			doBindPhone();
		} else if (id == R.id.customer_activity_imgbtn_logo) {
			cancelEnter();
		}
	}
	
	
	private void cancelEnter() {
		finish();
	}

	/**
	 * Goes on only when idle and when countdownButton is enabled; the phone text is sent as typed.
	 */
	private void doGetCaptcha() {
		// 请求进行中时直接返回
		if (working != IDLE) {
			TraceLogger.warn(PhoneNumberManagerActivity.class.getSimpleName(), "[doGetCaptcha] working");
			return;
		}
		if(countdownButton.isEnabled()){
			String phone = phoneEdit.getInputText();
			// Marked before the request call, so a second tap is logged and ignored. This class
			// never sets working back to IDLE; the field is package-private, so other classes in
			// this package can.
			working = REQUEST;
			UnicomPayHelper.startCaptchaRequest(new PayHolder(this, payInfo, payCallback), phone);
		}
	}

	/**
	 * Unlike doGetCaptcha, checks no button state; phone and captcha are sent as typed, and
	 * working becomes REQUEST the same way.
	 */
	private void doBindPhone() {
		// 请求进行中时直接返回
		if (working != IDLE) {
			TraceLogger.warn(PhoneNumberManagerActivity.class.getSimpleName(), "[doBindPhone] working");
			return;
		}
		
		String phone = phoneEdit.getInputText();
		String captcha = codeEdit.getInputText();
		working = REQUEST;
		UnicomPayHelper.verifyCaptchaRequest(new PayHolder(this,payInfo, payCallback), phone, captcha);
	}
}
