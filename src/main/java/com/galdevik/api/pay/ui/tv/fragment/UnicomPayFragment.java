/*
 * Tab fragment for paying through a carrier-billed phone number. It switches between a bind form
 * (phone, captcha and two buttons) and a bound view (masked number, confirm and unbind). onCreate
 * fetches payInfo from the main activity and builds the PayHolder that each UnicomPayHelper
 * request receives; onCreateView wires the views and picks the layout from the stored bind record.
 * Requests are guarded by the busy flag, set to 1 before each request and cleared by
 * finishWorking. Text fields use the custom PayKeyboard, recreated by the input handlers with the
 * system IME hidden each time.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindUnicomInfo;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.UnicomPayHelper;
import com.galdevik.api.pay.core.callback.ProgressCallback;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.pay.ui.tv.customview.CommonDialog;
import com.galdevik.api.pay.ui.tv.customview.PayKeyboard;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.KeyInjector;
import com.galdevik.api.utils.TraceLogger;

@SuppressLint("ValidFragment")
public class UnicomPayFragment extends TabBaseFragment implements
		ActionMode.Callback, OnClickListener, OnFocusChangeListener,
		OnKeyListener, OnTouchListener {
	
	/**
	 * Set by the second constructor and overwritten in onCreate with the host activity, which the
	 * handlers cast to MainActivity.
	 */
	Context context;
	
	EditText phoneEdit;

	EditText checkCodeEdit;

	Button checkCodeButton;

	private Button confirmPayButton;

	private Button unbindButton;

	private Button bindPhoneButton;

	private LinearLayout bindLayout;

	private LinearLayout unbindLayout;

	TextView phoneNumText;

	private TextView productNameText;
	
	private TextView priceText;

	private ImageView productIcon;

	/**
	 * Custom on-screen keyboard bound to one EditText at a time; it stays null until a text field
	 * gains focus or is touched, which is why the lifecycle methods check it for null.
	 */
	private PayKeyboard keyboardHelper;

	/**
	 * Price times quantity divided by 100; for example, price 150 and quantity 2 give 3.0.
	 */
	private float totalPrice;

	CountDownTimer countDownTimer;

	/**
	 * Bound number taken from the stored bind record; null means unbound, as refreshBindState and
	 * unbindPhone treat it.
	 */
	String phoneNumber;

	private PayInfo payInfo;
	
	/**
	 * Time in milliseconds of the last accepted touch, used by onTouch to drop touches less than a
	 * second apart.
	 */
	private long lastTouchTime;

	MainActivity activity;

	/**
	 * 0 when idle; set to 1 before a UnicomPayHelper request so further request clicks are ignored
	 * until finishWorking resets it.
	 */
	int busy = 0;

	private PayHolder payHolder;
	
	/**
	 * Passed to PayHolder in onCreate, so it is tied to every request made through payHolder.
	 */
	private ProgressCallback payCallback = new UnicomPayFragmentListener(this);
	
	/**
	 * This form leaves context null until onCreate sets it.
	 */
	public UnicomPayFragment() {
		super();
	}

	public UnicomPayFragment(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Must run before onCreateView, which uses payInfo and totalPrice; it requires the host to be
	 * a MainActivity whose pay info is already set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		activity = (MainActivity)getActivity();
		context = activity;
		payInfo = ((MainActivity)getActivity()).getPayInfo();
		totalPrice = (payInfo.getPrice() * payInfo.getQuantity()) / 100.0F;
		payHolder = new PayHolder(activity, payInfo, payCallback);	
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.unicom_pay_fragment, container, false);
		bindPhoneButton = (Button) view
				.findViewById(R.id.unicom_pay_fragment_btn_bind_phone);
		checkCodeButton = ((Button) view
				.findViewById(R.id.unicom_pay_fragment_btn_get_check_code));
		phoneEdit = ((EditText) view
				.findViewById(R.id.unicom_pay_fragment_et_phone));
		checkCodeEdit = ((EditText) view
				.findViewById(R.id.unicom_pay_fragment_et_check_code));
		productIcon = ((ImageView) view
				.findViewById(R.id.unicom_pay_fragment_iv_product_icon));

		bindLayout = ((LinearLayout) view
				.findViewById(R.id.unicom_pay_fragment_lin_bind));

		unbindLayout = ((LinearLayout) view
				.findViewById(R.id.unicom_pay_fragment_lin_unbind));

		confirmPayButton = ((Button) view
				.findViewById(R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay));

		unbindButton = ((Button) view
				.findViewById(R.id.unicom_pay_fragment_lin_unbind_btn_unbind));

		phoneNumText = ((TextView) view
				.findViewById(R.id.unicom_pay_fragment_lin_unbind_tv_phone_num));

		// D-pad left from each control goes back to the unicom tab in the activity's tab bar, and
		// down from the phone field goes to the captcha button.
		confirmPayButton.setNextFocusLeftId(R.id.main_activity_tab_unicom_pay);
		phoneEdit.setNextFocusLeftId(R.id.main_activity_tab_unicom_pay);
		bindPhoneButton.setNextFocusLeftId(R.id.main_activity_tab_unicom_pay);
		checkCodeButton.setNextFocusLeftId(R.id.main_activity_tab_unicom_pay);
		checkCodeButton.setNextFocusRightId(R.id.unicom_pay_fragment_et_check_code);
		phoneEdit.setNextFocusDownId(R.id.unicom_pay_fragment_btn_get_check_code);

		productNameText = ((TextView) view
				.findViewById(R.id.unicom_pay_fragment_tv_product_name));

		priceText = ((TextView) view
				.findViewById(R.id.unicom_pay_fragment_tv_product_price));

		phoneNumText.setText("13000000000");

		// onCreateActionMode returns false, which stops the text-selection action bar from opening
		// on both fields.
		phoneEdit.setCustomSelectionActionModeCallback(this);

		checkCodeEdit.setCustomSelectionActionModeCallback(this);

		unbindButton.setOnClickListener(this);

		confirmPayButton.setOnClickListener(this);

		phoneEdit.setOnFocusChangeListener(this);

		checkCodeEdit.setOnFocusChangeListener(this);

		phoneEdit.setOnKeyListener(this);

		checkCodeEdit.setOnKeyListener(this);

		phoneEdit.setOnTouchListener(this);

		checkCodeEdit.setOnTouchListener(this);

		bindPhoneButton.setOnClickListener(this);

		checkCodeButton.setOnClickListener(this);

		// onDestroy cancels and clears this timer.
		countDownTimer = new CheckCodeCountDownTimer(this);

		if (priceText != null) {
			// The float is shown as is, so a total of 3 appears as "3.0".
			priceText.setText(totalPrice + "");
		}
		
		if (productNameText != null) {
			productNameText.setText(payInfo.getWaresname());
		}
		
		BindUnicomInfo bindInfo = UnicomPayHelper.loadBindUnicomInfo(context);
		boolean needBind;
		// Binding is required when no number is stored or the record's user id differs from this
		// payment's; otherwise the stored number is kept and shown masked.
		if (TextUtils.isEmpty(bindInfo.getPhoneNo())
				|| payInfo.getUserId() != bindInfo.getUserId()) {
			needBind = true;
		} else {
			needBind = false;
			phoneNumber = bindInfo.getPhoneNo();
			phoneNumText.setText(EncryptUtils.maskMiddle(bindInfo.getPhoneNo()));
		}

		showBindState(needBind);
		
		// Reuses the icon the activity already holds; null leaves the icon view unchanged.
		Drawable iconDrawable = activity.getDrawable();
		if (iconDrawable != null) {
			productIcon.setImageDrawable(iconDrawable);
		}
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	    // Closing on pause means a custom keyboard opened before the pause does not stay open.
	    if (keyboardHelper!= null) {
	    	keyboardHelper.dismissKeyboard();
	    }
	}
	
	@Override
	public void onResume () {
		super.onResume();
	    // Also closed on resume, so the tab comes back with no custom keyboard showing.
	    if (keyboardHelper!= null) {
	    	keyboardHelper.dismissKeyboard();
	    }
	}
	
	

	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		// A clicked text field gets a fresh PayKeyboard bound to it, replacing the old one, unless
		// the current keyboard is already showing.
		if (view instanceof EditText && !keyboardHelper.isKeyboardShowing()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			keyboardHelper.dismissKeyboard();
			keyboardHelper = new PayKeyboard(this.context, (EditText) view);
			keyboardHelper.showKeyboard();
		}
		int id = view.getId();
		if (id == R.id.unicom_pay_fragment_btn_bind_phone) {
			// Each request branch returns early while busy is nonzero, so this fragment starts
			// only one request until the flag is cleared.
			if (busy != 0) {
				TraceLogger.warn(UnicomPayFragment.class.getSimpleName(), 
						"[doBindPhone] working");
				return;
			}
			String phoneNo = getTrimmedText(phoneEdit);
			// Phone and captcha are sent trimmed, with no format check here.
			String captcha = checkCodeEdit.getText().toString().trim();
			busy = 1;
			UnicomPayHelper.verifyCaptchaRequest(payHolder, phoneNo, captcha);
		} else if (id == R.id.unicom_pay_fragment_btn_get_check_code) {
			if (busy != 0) {
				TraceLogger.warn(UnicomPayFragment.class.getSimpleName(), 
						"[doBindPhone] working");
				return;
			}
			// A disabled captcha button does nothing; resetCheckCodeButton re-enables it.
			if (!checkCodeButton.isEnabled()) {
				return;
			}
			String phoneNo = getTrimmedText(phoneEdit);
			busy = 1;
			UnicomPayHelper.startCaptchaRequest(payHolder, phoneNo);
		} else if (id == R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay) {
			if (busy != 0) {
				TraceLogger.warn(UnicomPayFragment.class.getSimpleName(), 
						"[doUnicomPay] working");
				return;
			}
			busy = 1;
			UnicomPayHelper.startUnicomPay(payHolder);
		} else if (id == R.id.unicom_pay_fragment_lin_unbind_btn_unbind) {
			// Unbinding needs confirmation: confirm goes to UnicomPayActionListener and cancel
			// to UnicomPayNavigationListener.
			CommonDialog dialog = new CommonDialog(context);
			dialog.setCancelListener(new UnicomPayNavigationListener(this));
			dialog.setConfirmListener(new UnicomPayActionListener(this));
			dialog.setTitle("\u786e\u5b9a\u89e3\u9664\u624b\u673a\u7ed1\u5b9a\u5417\uff1f");
		}
	}

	/**
	 * Both branches select tab 2 first; the flag only decides which of the two layouts is visible
	 * and which is gone.
	 */
	private void showBindState(boolean needBind) {
		if (needBind) {
			((MainActivity) context).selectTab(2);
			bindLayout.setVisibility(View.VISIBLE);
			unbindLayout.setVisibility(View.GONE);
		} else {
			((MainActivity) context).selectTab(2);
			unbindLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean handleKeyCode(int keyCode, KeyEvent event) {
		// Back returns to tab 2 and is consumed; gamepad A and B are re-sent as Enter and Back key
		// presses.
		if (KeyCodeUtil.isBackKey(keyCode)) {
			((MainActivity) context).selectTab(2);
			return true;
		} else if (KeyCodeUtil.isButtonA(keyCode)) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_ENTER);
			return true;
		} else if (KeyCodeUtil.isButtonB(keyCode)) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_BACK);
			return true;
		} else {
			try {
				// On the bind form, D-pad right from any control except the captcha field and the
				// two buttons pulls focus to the phone field.
				if (!checkCodeEdit.hasFocus() && !bindPhoneButton.hasFocus()
						&& !checkCodeButton.hasFocus()
						&& bindLayout.getVisibility() == View.VISIBLE
						&& keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					phoneEdit.requestFocus();
					phoneEdit.setFocusable(true);
					return true;
				}
			} catch (Exception e) {
			}
			View currentFocus = ((MainActivity) context).getCurrentFocus();
			// With nothing focused, the key goes straight to the base tab handling.
			if (currentFocus == null) {
				return super.handleKeyCode(keyCode, event);
			}
			int id = currentFocus.getId();
			boolean response = false;
			if (KeyCodeUtil.isBackKey(keyCode)) {
				((MainActivity) context)
						.selectTab(2);
				response = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (id == R.id.unicom_pay_fragment_lin_unbind_btn_unbind
						|| id == R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay
						|| id == R.id.unicom_pay_fragment_et_phone) {
					response = true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (id == R.id.unicom_pay_fragment_lin_unbind_btn_unbind
						|| id == R.id.unicom_pay_fragment_lin_unbind_btn_confirm_pay
						|| id == R.id.unicom_pay_fragment_btn_bind_phone) {
					response = true;
				}
			}
			if (response) {
				return true;
			}
			return super.handleKeyCode(keyCode, event);
		}
	}

	/* ActionMode 依赖 */
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (keyboardHelper != null) {
			this.keyboardHelper.dismissKeyboard();
			this.keyboardHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Every focus change on a text field replaces the PayKeyboard with a new one bound to that
	 * field; gaining focus opens it and losing focus closes it.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (view instanceof EditText) {
			if (keyboardHelper != null) {
				keyboardHelper.dismissKeyboard();
			}
			keyboardHelper = new PayKeyboard(context, (EditText) view);
			if (hasFocus && !keyboardHelper.isKeyboardShowing()) {
				keyboardHelper.dismissKeyboard();
				keyboardHelper.showKeyboard();
			} else {
				keyboardHelper.dismissKeyboard();
			}
		}
	}

	/* OnTouchListener 依赖 */
	public boolean onTouch(View view, MotionEvent event) {
		long currentTime = System.currentTimeMillis();
		// Touches within 1000 ms of the last accepted one are swallowed. With touches at 0, 600
		// and 1200 ms, the one at 600 is dropped and the one at 1200 is handled, since only
		// accepted touches update lastTouchTime.
		if (currentTime - lastTouchTime < 1000){
			return true;
		}
		lastTouchTime = currentTime;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (view instanceof EditText) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			this.keyboardHelper = new PayKeyboard(this.context, (EditText) view);
			view.requestFocus();
			view.setFocusable(true);
			keyboardHelper.dismissKeyboard();
			keyboardHelper.showKeyboard();
			// Returning true keeps the EditText's own touch handling from running after focus and
			// the custom keyboard are set.
			return true;
		}
		return false;
	}

	/* OnKeyListener 依赖 */
	public boolean onKey(View keyView, int keyCode, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
		// Center and Enter on a text field are consumed on both down and up; on key-down the
		// custom keyboard is reopened only if one already exists and is hidden.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& keyView instanceof EditText) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				keyView.requestFocus();
				keyView.setFocusable(true);
				imm.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
				if (keyboardHelper != null
						&& !keyboardHelper.isKeyboardShowing()) {
					this.keyboardHelper = new PayKeyboard(this.context,
							(EditText) keyView);
					keyboardHelper.showKeyboard();
				}
			}
			return true;
		}
		return false;
	}
	
	private static String getTrimmedText(EditText editText) {
		return editText.getText().toString().trim();
	}

	/* 回调依赖 */
	static void finishWorking(UnicomPayFragment fragment) {
		// Clearing busy lets the next request click go through.
		fragment.busy = 0;
	}

	/**
	 * Without a bound number the bind form is shown; otherwise tab 2 is selected and the bound
	 * view shown.
	 */
	static void refreshBindState(UnicomPayFragment fragment) {
		if (fragment.phoneNumber == null) {
			fragment.showBindState(true);
			return;
		}
		fragment.activity.selectTab(2);
		fragment.showBindState(false);
	}

	/**
	 * Restores the captcha button's label, its enabled state and its D-pad links to and from the
	 * neighbouring fields.
	 */
	static void resetCheckCodeButton(UnicomPayFragment fragment) {
		fragment.checkCodeButton.setText(R.string.bind_bank_card_dialog_btn_check_code_string);
		fragment.checkCodeButton.setEnabled(true);
		fragment.phoneEdit.setNextFocusDownId(R.id.unicom_pay_fragment_btn_get_check_code);
		fragment.checkCodeEdit.setNextFocusLeftId(R.id.unicom_pay_fragment_btn_get_check_code);
	}

	static void notifyPayResult(UnicomPayFragment fragment, int code) {
		// The result code is forwarded unchanged to the activity.
		fragment.activity.onPayResult(code);
	}

	/**
	 * Clears the bound number both in memory and in the stored bind info, and empties both fields,
	 * before showing the bind form.
	 */
	static void unbindPhone(UnicomPayFragment fragment) {
		fragment.phoneNumber = null;
		UnicomPayHelper.clearBindUnicomInfo(fragment.context);
		fragment.phoneEdit.setText("");
		fragment.checkCodeEdit.setText("");
		fragment.showBindState(true);
	}
}
