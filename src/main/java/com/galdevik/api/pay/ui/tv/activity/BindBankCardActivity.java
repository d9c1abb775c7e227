/*
 * Dialog-styled activity that collects holder details for a bank card and then binds the card
 * while paying, or requests a captcha first. The card number and issuer come in the intent.
 * onCreate reads PayInfo, CardInfo, CardNum and isCredit from the intent, ties the input fields to
 * the in-app PayKeyboard rather than the system input method, and sets explicit D-pad focus
 * routes. The captcha and confirm buttons read the trimmed fields, set busy and pass everything to
 * BankCardApi together with a PayHolder built around BindCardCallback. Back and the B button open
 * an exit confirmation dialog rather than closing the activity.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.BankCardApi;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.pay.ui.tv.customview.CommonDialog;
import com.galdevik.api.pay.ui.tv.customview.PayKeyboard;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.KeyInjector;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;

@SuppressLint("NewApi")
public class BindBankCardActivity extends Activity implements
		View.OnClickListener, ActionMode.Callback, View.OnTouchListener,
		View.OnKeyListener, View.OnFocusChangeListener {
	private TextView bankNameView;
	/**
	 * Both tokens start null and nothing in this class assigns them; confirm refuses to send until
	 * both are set.
	 */
	String verifyToken, captchaToken;
	private TextView cardNumberView;
	private QMoneyVerifyCardNumResp cardInfo;
	private Button confirmButton;
	private Button cancelButton;
	Button checkCodeButton;
	EditText checkCodeEditText;
	EditText phoneEditText;
	CheckBox protocolCheckBox;
	private EditText creditLifeEditText;
	private EditText creditNumberEditText;
	private EditText nameEditText;
	private EditText idEditText;
	private TextView priceView;

	private PayInfo payInfo;
	private float amount;
	CountDownTimer countDownTimer;
	/**
	 * Taken from the isCredit extra. When true, the validity date and CVV2 fields are shown and
	 * sent; otherwise both are sent as null.
	 */
	private boolean creditCard;
	private Context context;
	/**
	 * The PayKeyboard bound to the field being edited. Moving to a field dismisses the old one and
	 * builds a new one. It stays null until the first focus change, touch or key on a field.
	 */
	private PayKeyboard inputHelper;
	private LinearLayout creditLayout;
	/**
	 * Overwritten in onCreate by the CardNum extra before any click can read it.
	 */
	private String cardNumber = "6222222322232222";
	private Button protocolButton;
	/**
	 * Time of the last accepted touch, in milliseconds. It starts at 0, so the first touch always
	 * passes the one-second check in onTouch.
	 */
	private long lastClickTime;
	private PayHolder payHolder;
	/**
	 * Created with this activity and given to the PayHolder that every BankCardApi call here
	 * receives.
	 */
	private PayCallback callback = new BindCardCallback(BindBankCardActivity.this);
	/**
	 * Set to 1 before each network request. While it is nonzero, confirm and captcha clicks are
	 * ignored; updateState resets it when a request finishes.
	 */
	int busy = 0;
	public static boolean ready = false;
	/**
	 * Picks which toast confirm shows when a token is missing; handleCallbackEnd sets it and this
	 * class never clears it.
	 */
	boolean captchaReset = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Checked before any extra is read, so with the service stopped the activity ends without
		// touching PayInfo or CardInfo.
		if (!AtetPayService.running) {
			Log.e("BindBankCardActivity", "Pay service destroyed");
			this.finish();
			return;
		}

		this.context = this;
		this.payInfo = (PayInfo) this.getIntent().getSerializableExtra(
				"PayInfo");
		this.cardInfo = (QMoneyVerifyCardNumResp) this.getIntent()
				.getSerializableExtra("CardInfo");
		// Price times quantity, divided by 100 as a float: price 250 and quantity 2 give 5.0,
		// which priceView shows.
		this.amount = (this.payInfo.getPrice() * this.payInfo.getQuantity()) / 100F;
		this.payHolder = new PayHolder(this, this.payInfo, this.callback);

		setContentView(R.layout.bank_pay_dialog);
		LayoutParams lp = this.getWindow().getAttributes();
		// The dialog window is drawn at 0.9 opacity over a background dimmed by 0.96.
		this.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.9F;
		lp.dimAmount = 0.96F;
		this.getWindow().setAttributes(lp);

		Intent intent = this.getIntent();

		this.creditLayout = (LinearLayout) this
				.findViewById(R.id.bind_bank_card_dialog_lin_creadit);
		this.confirmButton = (Button) this
				.findViewById(R.id.bind_bank_card_dialog_btn_confirm);
		this.cancelButton = (Button) this
				.findViewById(R.id.bind_bank_card_dialog_btn_cancel);
		this.checkCodeButton = (Button) this
				.findViewById(R.id.bind_bank_card_dialog_btn_get_check_code);
		this.cardNumberView = (TextView) this
				.findViewById(R.id.bind_bank_card_dialog_tv_bank_card_number);
		this.bankNameView = (TextView) this
				.findViewById(R.id.bind_bank_card_dialog_tv_bank_name);
		this.protocolButton = (Button) this
				.findViewById(R.id.bank_pay_fragment_tv_protocol);
		this.priceView = (TextView) this
				.findViewById(R.id.bind_bank_card_dialog_tv_price);

		this.idEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_id);
		this.phoneEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_phone_number);
		this.checkCodeEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_check_code);
		this.creditLifeEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_phone_credit_life);
		this.creditNumberEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_phone_credit_number);
		this.nameEditText = (EditText) this
				.findViewById(R.id.bind_bank_card_dialog_et_name);
		// The name field gets its own key listener. It is also left out of the touch, click and
		// focus-change wiring below, so those paths never open PayKeyboard for it.
		this.nameEditText.setOnKeyListener(new CardNumberKeyListener(this));
		this.creditLifeEditText.setOnTouchListener(this);
		this.creditNumberEditText.setOnTouchListener(this);
		this.checkCodeEditText.setOnTouchListener(this);
		this.phoneEditText.setOnTouchListener(this);
		this.idEditText.setOnTouchListener(this);

		this.creditCard = intent.getBooleanExtra("isCredit", false);
		// For credit cards, D-pad down from name enters the validity date row and from id enters
		// the CVV2 field. For debit cards both go straight to the phone field.
		if (this.creditCard) {
			this.creditLayout.setVisibility(View.VISIBLE);
			this.nameEditText
					.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_credit_life);
			this.creditLifeEditText
					.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_number);
			this.idEditText
					.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_credit_number);
		} else {
			this.creditLayout.setVisibility(View.GONE);
			this.nameEditText
					.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_number);
			this.idEditText
					.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_number);
		}

		this.creditLifeEditText.setOnKeyListener(this);
		this.creditNumberEditText.setOnKeyListener(this);
		this.checkCodeEditText.setOnKeyListener(this);
		this.phoneEditText.setOnKeyListener(this);
		this.idEditText.setOnKeyListener(this);
		this.protocolCheckBox = (CheckBox) this
				.findViewById(R.id.bind_bank_card_dialog_check_box);

		this.protocolCheckBox.setChecked(true);
		// All six fields use this activity's action mode callbacks, defined further down.
		this.idEditText.setCustomSelectionActionModeCallback(this);
		this.phoneEditText.setCustomSelectionActionModeCallback(this);
		this.creditNumberEditText.setCustomSelectionActionModeCallback(this);
		this.creditLifeEditText.setCustomSelectionActionModeCallback(this);
		this.checkCodeEditText.setCustomSelectionActionModeCallback(this);
		this.nameEditText.setCustomSelectionActionModeCallback(this);

		this.idEditText.setOnFocusChangeListener(this);
		this.phoneEditText.setOnFocusChangeListener(this);
		this.checkCodeEditText.setOnFocusChangeListener(this);
		this.creditLifeEditText.setOnFocusChangeListener(this);
		this.creditNumberEditText.setOnFocusChangeListener(this);

		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.checkCodeButton.setOnClickListener(this);
		this.checkCodeEditText.setOnClickListener(this);
		this.creditLifeEditText.setOnClickListener(this);
		this.creditNumberEditText.setOnClickListener(this);
		this.phoneEditText.setOnClickListener(this);
		this.idEditText.setOnClickListener(this);

		// A field whose next-focus id in a direction is its own id keeps focus when the D-pad is
		// pressed that way.
		this.nameEditText
				.setNextFocusLeftId(R.id.bind_bank_card_dialog_et_name);
		this.idEditText.setNextFocusRightId(R.id.bind_bank_card_dialog_et_id);

		this.creditNumberEditText
				.setNextFocusDownId(R.id.bind_bank_card_dialog_et_phone_number);
		this.creditNumberEditText
				.setNextFocusRightId(R.id.bind_bank_card_dialog_et_phone_credit_number);

		this.checkCodeEditText
				.setNextFocusDownId(R.id.bind_bank_card_dialog_check_box);
		this.protocolCheckBox
				.setNextFocusRightId(R.id.bank_pay_fragment_tv_protocol);
		this.checkCodeEditText
				.setNextFocusUpId(R.id.bind_bank_card_dialog_et_phone_number);
		this.creditLifeEditText
				.setNextFocusLeftId(R.id.bind_bank_card_dialog_et_phone_credit_life);

		this.phoneEditText
				.setNextFocusLeftId(R.id.bind_bank_card_dialog_et_phone_number);
		this.phoneEditText
				.setNextFocusRightId(R.id.bind_bank_card_dialog_et_phone_number);
		this.checkCodeEditText
				.setNextFocusRightId(R.id.bind_bank_card_dialog_et_check_code);
		this.protocolButton.setText(getString(R.string.bind_bank_card_dialog_bt_agree_string));
		this.protocolButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.protocolButton.setFocusableInTouchMode(true);
		this.protocolButton.setBackgroundDrawable(null);
		this.protocolButton.setTextColor(getResources().getColorStateList(
				R.color.pay_service_color_selector));

		this.protocolButton.setOnClickListener(new AgreementClickListener(this));
		// The timer receives this activity; onDestroy cancels it.
		this.countDownTimer = new ResendCodeTimer(this);

		// The float is appended in its default form after a fixed prefix character, for example
		// 5.0 rather than 5.00.
		this.priceView.setText("\uffe5" + this.amount);
		// A null issuer falls back to the unknown-bank string.
		this.bankNameView
				.setText((this.cardInfo.getIssuer() == null) ? this.context
						.getString(R.string.pay_request_qmoney_unknown_bank)
						: this.cardInfo.getIssuer());

		this.cardNumber = (String) this.getIntent().getSerializableExtra(
				"CardNum");
		cardNumberView.setText(this.cardNumber);

		// The inputs are cleared and the agreement box rechecked after all wiring is done.
		this.nameEditText.setText("");
		this.idEditText.setText("");
		this.phoneEditText.setText("");
		this.creditLifeEditText.setText("");
		this.creditNumberEditText.setText("");
		this.protocolCheckBox.setChecked(true);
	}

	/**
	 * Hides the system input method first. For an EditText it always replaces the PayKeyboard: the
	 * old one is dismissed and a new one is bound to this field. The new one is shown only when
	 * the field gains focus and it is not already showing.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v instanceof EditText) {
			if (this.inputHelper != null) {
				this.inputHelper.dismissKeyboard();
			}
			this.inputHelper = new PayKeyboard(this, (EditText) v);
			if (hasFocus && !this.inputHelper.isKeyboardShowing()) {
				this.inputHelper.dismissKeyboard();
				this.inputHelper.showKeyboard();
			} else {
				this.inputHelper.dismissKeyboard();
			}
		}

	}

	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// Opens the PayKeyboard for a clicked field unless one is already showing. No field id
		// matches the dispatch below, so nothing else happens for fields.
		if (v instanceof EditText && !this.inputHelper.isKeyboardShowing()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			this.inputHelper.dismissKeyboard();
			this.inputHelper = new PayKeyboard(this, (EditText) v);
			this.inputHelper.showKeyboard();
		}

		int id = v.getId();
		if (id == R.id.bind_bank_card_dialog_btn_cancel) {
			showExitDialog();
		} else if (id == R.id.bind_bank_card_dialog_btn_confirm) {
			// A second request is refused while a captcha or bind request is still running.
			if (this.busy != 0) {
				TraceLogger.info("BindBankCardActivity",	"[doBindAndPay] working");
				return;
			}

			// Both tokens are required. captchaReset chooses which of two messages explains why
			// confirm was refused.
			if (this.verifyToken == null || this.captchaToken == null) {
				if (!this.captchaReset) {
					ToastUtils.showToast(this.context,
							R.string.pay_request_qmoney_check_captcha_token);
				} else {
					ToastUtils.showToast(this.context,
							R.string.pay_request_qmoney_check_captcha_token_reset);
				}
				return;
			}

			if (!this.protocolCheckBox.isChecked()) {
				ToastUtils.showToast(this.context,R.string.pay_request_qmoney_check_protocol);
				return;
			}

			final String userName = BindBankCardActivity.nameText(this.nameEditText);
			final String idNumber = BindBankCardActivity.idText(this.idEditText);
			final String checkCode = this.checkCodeEditText.getText().toString().trim();

			String validDate = null;
			String cvv2 = null;

			// The validity date and CVV2 are read only for credit cards; for debit cards both stay
			// null.
			if (this.creditCard) {
				validDate = BindBankCardActivity
						.creditLifeText(this.creditLifeEditText);
				cvv2 = BindBankCardActivity
						.creditNumberText(this.creditNumberEditText);
			}

			final String phoneNumber = BindBankCardActivity
					.phoneText(this.phoneEditText);
			// Spaces are stripped from the shown number, so "1234 5678" is sent as "12345678".
			final String cardNumber = this.cardNumber.replaceAll(" ", "");

			// busy is set before the call, so repeat clicks are refused until updateState clears
			// it.
			this.busy = 1;
			BankCardApi.bindCardAndPay(this.payHolder, cardNumber, validDate,
					cvv2, userName, idNumber, phoneNumber, this.creditCard,
					this.captchaToken, checkCode, this.verifyToken);
		} else if (id == R.id.bind_bank_card_dialog_btn_get_check_code) {
			// Unlike confirm, a captcha request needs no tokens, only the ticked agreement and the
			// same field values.
			if (this.busy != 0) {
				TraceLogger.info("BindBankCardActivity", "[doGetCaptcha] working");
				return;
			}

			if (!this.protocolCheckBox.isChecked()) {
				ToastUtils.showToast(this.context,R.string.pay_request_qmoney_check_protocol);
				return;
			}

			final String userName = BindBankCardActivity
					.nameText(this.nameEditText);
			final String idNumber = BindBankCardActivity.idText(this.idEditText);
			String validDate = null;
			String cvv2 = null;

			if (this.creditCard) {
				validDate = BindBankCardActivity.creditLifeText(this.creditLifeEditText);
				cvv2 = BindBankCardActivity.creditNumberText(this.creditNumberEditText);
			}

			final String phoneNumber = BindBankCardActivity.phoneText(this.phoneEditText);
			final String cardNumber = this.cardNumber.replaceAll(" ", "");

			this.busy = 1;
			BankCardApi.requestCaptcha(this.payHolder, cardNumber, validDate, cvv2,
					userName, idNumber, phoneNumber, this.creditCard);
		}
	}

	/**
	 * Returning false cancels the text selection action mode, so long presses on the fields bring
	 * up no copy or paste bar.
	 */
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

	public boolean onTouch(View v, MotionEvent event) {
		// Ignore touches arriving within one second of the previous one
		if (System.currentTimeMillis() - this.lastClickTime < 1000) {
			return true;
		} else {
			// The time is recorded before the touch is handled, so every touch in the next second
			// is consumed. A touch at 4500 ms after one accepted at 4000 ms is dropped.
			this.lastClickTime = System.currentTimeMillis();

			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (v instanceof EditText) {
				if (this.inputHelper != null) {
					this.inputHelper.dismissKeyboard();
				}

				this.inputHelper = new PayKeyboard(this, (EditText) v);
				// requestFocus may trigger onFocusChange, which can replace inputHelper. The
				// system input method is hidden again before showKeyboard.
				v.requestFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				this.inputHelper.showKeyboard();

				// Returning true consumes the touch, so the EditText's own touch handling does not
				// run.
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The A button is re-sent as a D-pad center key press. B and back both open the exit
		// dialog instead of finishing the activity.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& KeyCodeUtil.isButtonA(keyCode)) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_DPAD_CENTER);
			return true;
		} else if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
				(KeyCodeUtil.isButtonB(keyCode) || KeyCodeUtil.isBackKey(keyCode))) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// Enter and D-pad center are consumed for every EditText on both down and up. On down, the
		// PayKeyboard is rebuilt and shown only when one exists and is hidden.
		if ((keyCode == KeyEvent.KEYCODE_ENTER)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if (v instanceof EditText) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					v.requestFocus();
					v.setFocusable(true);

					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if ((this.inputHelper != null)
							&& !this.inputHelper.isKeyboardShowing()) {
						this.inputHelper = new PayKeyboard(this, (EditText) v);
						this.inputHelper.showKeyboard();
					}

				}

				return true;
			}
		}

		// Other keys return false and keep their normal handling, including D-pad moves along the
		// routes set in onCreate.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// getCurrentFocus returns null when nothing has focus. The catch absorbs the resulting
		// exception, so the keyboard below is still dismissed.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {

		}

		if (this.inputHelper != null) {
			this.inputHelper.dismissKeyboard();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On return to the activity the PayKeyboard stays closed until a field is touched, focused
		// or keyed again.
		if (this.inputHelper != null) {
			this.inputHelper.dismissKeyboard();
		}
	}

	@Override
	protected void onDestroy() {
		// A CountDownTimer keeps ticking until cancelled, so it is stopped and the keyboard
		// dismissed before super.onDestroy.
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
		}

		if (this.inputHelper != null) {
			this.inputHelper.dismissKeyboard();
			this.inputHelper = null;
		}

		super.onDestroy();
	}

	/**
	 * Each field reader returns trimmed text, so an all-blank field becomes an empty string, not
	 * null.
	 */
	private static String nameText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static String idText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static String creditLifeText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static String creditNumberText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static String phoneText(EditText edit) {
		return edit.getText().toString().trim();
	}

	/**
	 * A captcha or bind request finished, so confirm and captcha clicks are accepted again.
	 */
	final void updateState() {
		busy = 0;
	}

	/**
	 * The bind failed and its tokens were dropped: confirm now explains that the captcha was reset.
	 */
	final void handleCallbackEnd() {
		captchaReset = true;
	}

	/**
	 * Builds a CommonDialog whose confirm and cancel listeners each receive this activity, then
	 * sets its title.
	 */
	private void showExitDialog() {
		final CommonDialog dialog = new CommonDialog(this.context);
		dialog.setConfirmListener(new ConfirmCloseListener(this));
		dialog.setCancelListener(new CancelDialogListener(this));
		dialog.setTitle(this.context
				.getString(R.string.pay_request_qmoney_dialog_binding_confirm_back));
	}
}
