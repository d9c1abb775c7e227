/*
 * Drives the bank card payment tab: it shows the product name, total price and icon, and either a
 * bound card with pay and unbind buttons or an entry field for a new card number. A new number is
 * stripped of spaces and sent to BankCardApi.verifyCardNum, a bound card is paid with its short
 * card number, and the requesting flag blocks a second request until resetRequesting clears it.
 * openBindBankCard starts BindBankCardActivity and sets returnedFromBind, so the refreshBankCard
 * run from onResume can report result 1001 through MainActivity once that activity's ready flag is
 * set. Remote key codes are mapped to Enter, Back, tab changes and focus moves.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindBankCardInfo;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.BankCardApi;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.tv.activity.BindBankCardActivity;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.pay.ui.tv.customview.DivisionEditText;
import com.galdevik.api.pay.ui.tv.customview.PayKeyboard;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.KeyInjector;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.api.utils.netroid.request.TaskRequest;

@SuppressLint("ValidFragment")
public class BankCardPayFragment extends TabBaseFragment implements
		OnClickListener, Callback {
	/**
	 * Set once the binding activity has been started; refreshBankCard only reports a finished
	 * binding when this is true.
	 */
	boolean returnedFromBind;
	private TextView priceText;
	private TextView nameText;
	DivisionEditText cardNumberEdit;
	private Button confirmPayButton;
	private Button unbindButton;
	PayInfo payInfo;
	Context context;
	private Button addCardButton;
	private ImageView productIcon;
	int cardButtonFocused = 0;
	PayKeyboard cardInputHelper;
	/**
	 * Nonzero while a verify or pay request is outstanding; both request methods return early
	 * while it is set.
	 */
	int requesting = 0;
	private TextView boundCardNumText;
	private String cardNo;
	private String shortCardNo;
	private LinearLayout addCardLayout;
	private LinearLayout unbindLayout;
	private float totalPrice;
	private PayHolder payHolder;
	private PayCallback payCallback = new BankCardPayCallback(this);
	MainActivity mainActivity;

	public BankCardPayFragment() {
	}

	public BankCardPayFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		context = mainActivity;
		payInfo = ((MainActivity) getActivity()).getPayInfo();
		// The product is cast to float before dividing, so a price of 8888 with quantity 1 gives
		// 88.88 rather than a truncated 88.
		totalPrice = (float) (payInfo.getPrice() * payInfo.getQuantity()) / 100;
		// Built before super.onCreate with the activity, the pay info and the callback, and shared
		// by every BankCardApi call made here.
		payHolder = new PayHolder(mainActivity, payInfo, payCallback);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bank_pay_fragment, container,
				false);
		confirmPayButton = (Button) rootView
				.findViewById(R.id.bank_pay_fragment_btn_confirm_pay);
		unbindButton = (Button) rootView
				.findViewById(R.id.bank_pay_fragment_btn_unbind);
		addCardLayout = (LinearLayout) rootView
				.findViewById(R.id.bank_pay_fragment_lin_add_bankcard);
		unbindLayout = (LinearLayout) rootView
				.findViewById(R.id.bank_pay_fragment_lin_unbind);
		// Up and down point back at the same view, so D-pad up or down keeps focus on the pay
		// button, while left goes to the bank card tab.
		confirmPayButton
				.setNextFocusDownId(R.id.bank_pay_fragment_btn_confirm_pay);
		confirmPayButton
				.setNextFocusUpId(R.id.bank_pay_fragment_btn_confirm_pay);
		confirmPayButton.setNextFocusLeftId(R.id.main_activity_tab_bank_card);
		unbindButton.setNextFocusDownId(R.id.bank_pay_fragment_btn_unbind);
		unbindButton.setNextFocusUpId(R.id.bank_pay_fragment_btn_unbind);
		confirmPayButton.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
		priceText = (TextView) rootView
				.findViewById(R.id.bank_pay_fragment_tv_product_price);
		nameText = (TextView) rootView
				.findViewById(R.id.bank_pay_fragment_tv_product_name);
		cardNumberEdit = (DivisionEditText) rootView
				.findViewById(R.id.bank_pay_fragment_dedt_bank_card);
		// Selection menus on the card field are suppressed through the ActionMode callbacks below.
		cardNumberEdit.setCustomSelectionActionModeCallback(this);
		cardNumberEdit.setNextFocusLeftId(R.id.main_activity_tab_bank_card);
		cardNumberEdit.setNextFocusUpId(R.id.bank_pay_fragment_dedt_bank_card);
		cardNumberEdit
				.setNextFocusDownId(R.id.bank_pay_fragment_dedt_bank_card);
		cardInputHelper = new PayKeyboard(getActivity(), cardNumberEdit);
		addCardButton = (Button) rootView
				.findViewById(R.id.bank_pay_fragment_btn_add_bank_card_sure);
		addCardButton.setOnClickListener(this);
		addCardButton
				.setNextFocusUpId(R.id.bank_pay_fragment_btn_add_bank_card_sure);
		addCardButton
				.setNextFocusDownId(R.id.bank_pay_fragment_btn_add_bank_card_sure);
		productIcon = (ImageView) rootView
				.findViewById(R.id.bank_pay_fragment_iv_product_icon1);
		priceText.setText("88.88");
		nameText.setText("极品飞车");
		cardNumberEdit.setOnTouchListener(new BankCardTouchListener(this));
		cardNumberEdit.setOnClickListener(new BankCardClickListener(this));
		cardNumberEdit
				.setOnFocusChangeListener(new BankCardFocusListener(this));
		cardNumberEdit.setOnKeyListener(new BankCardKeyListener(this));
		boundCardNumText = (TextView) rootView
				.findViewById(R.id.bank_pay_fragment_tv_bankcard_num);
		unbindButton.setVisibility(View.GONE);
		// update() overwrites the price and name texts set just above with values from the pay
		// info.
		update();
		((MainActivity) context).selectTab(0);
		return rootView;
	}

	private void setBankCardVisible(boolean hasCard) {
		if (hasCard) {
			addCardLayout.setVisibility(View.GONE);
			unbindLayout.setVisibility(View.VISIBLE);
		} else {
			addCardLayout.setVisibility(View.VISIBLE);
			unbindLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cardInputHelper != null) {
			cardInputHelper.dismissKeyboard();
		}
		// Runs on every resume, including the return from the binding activity, so a newly bound
		// card and a finished binding are picked up here.
		refreshBankCard();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cardInputHelper != null) {
			cardInputHelper.dismissKeyboard();
		}
	}

	protected void update() {
		priceText.setText(totalPrice + "");
		nameText.setText(payInfo.getWaresname());
		// Names longer than 20 characters after trimming get a smaller text size and a width of 13
		// ems.
		if (nameText.getText().toString().trim().length() > 20) {
			nameText.setTextSize(26);
			nameText.setEms(13);
		}
		setCpIcon(productIcon);
	}

	private void setCpIcon(ImageView iconIV) {
		TraceLogger.info("BankCardPayFragment", "[setCpIcon] ");
		// The activity's drawable is used when present; otherwise the icon is loaded through a
		// TaskRequest on the shared request queue.
		Drawable drawable = mainActivity.getDrawable();
		if (drawable != null) {
			TraceLogger.info("BankCardPayFragment",
					"[setCpIcon] drawable exist");
			iconIV.setImageDrawable(drawable);
			return;
		} else {
			TaskRequest request = new TaskRequest(new BankCardIconTask(this, iconIV));
			RequestQueueHolder.getRequestQueue(context).add(request);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bank_pay_fragment_btn_add_bank_card_sure) {
			doAddNewBankCard();
		} else if (id == R.id.bank_pay_fragment_btn_confirm_pay) {
			doBankCardPay();
		} else if (id == R.id.bank_pay_fragment_btn_unbind) {
			PaymentPrefs prefs = new PaymentPrefs(context);
			// Unbinding only clears the stored user, card and short card, then refreshBankCard
			// shows the add-card layout again.
			prefs.clearQmoneyBankUser();
			prefs.clearQmoneyBankCard();
			prefs.clearQmoneyShortCard();
			refreshBankCard();
		}
	}

	void doAddNewBankCard() {
		if (requesting != 0) {
			TraceLogger.warn("BankCardPayFragment",
					"[doAddNewBankCard] working");
			return;
		}
		// Spaces inserted by the formatting watcher are removed, so "1234 5678" is sent as
		// "12345678".
		String cardNum = cardNumberEdit.getText().toString().trim()
				.replaceAll(" ", "");
		TraceLogger.info("BankCardPayFragment",
				"[doAddNewBankCard] band card num length:" + cardNum.length());
		// Set before the request so repeated clicks are ignored until resetRequesting clears the
		// flag.
		requesting = 1;
		BankCardApi.verifyCardNum(payHolder, cardNum);
	}

	void doBankCardPay() {
		if (requesting != 0) {
			TraceLogger.warn("BankCardPayFragment", "[doBankCardPay] working");
			return;
		}
		requesting = 1;
		// Uses the short card number stored by refreshBankCard when a bound card was shown.
		BankCardApi.payByShortCard(payHolder, shortCardNo);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning false aborts the action mode, so no copy or paste menu appears on the card
		// field.
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public final boolean handleKeyCode(int keyCode, KeyEvent event) {
		// Back is handled before anything else and always returns to tab 0.
		if (KeyCodeUtil.isBackKey(keyCode)) {
			((MainActivity) context).selectTab(0);
			return true;
		}

		// Remote A and B buttons are turned into injected Enter and Back presses, which reach the
		// focused view as normal keys.
		if (KeyCodeUtil.isButtonA(keyCode)) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_ENTER);
			return true;
		}

		if (KeyCodeUtil.isButtonB(keyCode)) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_BACK);
			return true;
		}

		View focused = ((MainActivity) context).getCurrentFocus();
		if (focused == null) {
			return super.handleKeyCode(keyCode, event);
		}
		int focusId = focused.getId();
		boolean handled = false;
		if (KeyCodeUtil.isBackKey(keyCode)) {
			((MainActivity) context).selectTab(0);
			handled = true;
		} else if (KeyCodeUtil.isDpadLeft(keyCode)) {
			// From the card field, left returns to tab 0; from the add button, left moves focus
			// back into the card field with a visible cursor and records that in
			// cardButtonFocused.
			if (focusId == R.id.bank_pay_fragment_dedt_bank_card) {
				((MainActivity) context).selectTab(0);
				handled = true;
			} else if (focusId == R.id.bank_pay_fragment_btn_add_bank_card_sure) {
				cardButtonFocused = 1;
				cardNumberEdit.setCursorVisible(true);
				cardNumberEdit.setFocusableInTouchMode(true);
				cardNumberEdit.requestFocus();
				handled = true;
			}
		}

		if (handled) {
			return true;
		}
		return super.handleKeyCode(keyCode, event);
	}

	private void refreshBankCard() {
		BindBankCardInfo bankCardInfo = BankCardApi.getBindBankCardInfo(context);
		// A bound card is shown only when both numbers are non-empty and the stored user id is
		// positive and equals the paying user's id; otherwise the add-card layout is shown.
		if (!TextUtils.isEmpty(bankCardInfo.getCardNo())
				&& !TextUtils.isEmpty(bankCardInfo.getShortCardNo())
				&& bankCardInfo.getUserId() > 0
				&& bankCardInfo.getUserId() == payInfo.getUserId()) {
			cardNo = bankCardInfo.getCardNo();
			shortCardNo = bankCardInfo.getShortCardNo();
			boundCardNumText.setText(cardNo);
			setBankCardVisible(true);
		} else {
			setBankCardVisible(false);
		}
		// ready is cleared here, so the pay ends with 1001 once per completed binding.
		if (returnedFromBind && BindBankCardActivity.ready) {
			BindBankCardActivity.ready = false;
			showPage(1001);
		}
	}

	private void showPage(int page) {
		// Page codes are handed straight to MainActivity.onPayResult.
		mainActivity.onPayResult(page);
	}

	static void resetRequesting(BankCardPayFragment fragment) {
		fragment.requesting = 0;
	}

	static void openBindBankCard(BankCardPayFragment fragment,
			boolean isCredit, QMoneyVerifyCardNumResp resp) {
		Intent intent = new Intent(fragment.mainActivity,
				BindBankCardActivity.class);
		intent.putExtra("isCredit", isCredit);
		intent.putExtra("PayInfo", fragment.payInfo);
		intent.putExtra("CardInfo", resp);
		// Unlike the verified number, the number passed here keeps its formatting spaces and is
		// only trimmed.
		intent.putExtra("CardNum", fragment.cardNumberEdit.getText()
				.toString().trim());
		// Request code 1; returnedFromBind is set here so the next onResume can detect that the
		// binding finished.
		fragment.mainActivity.startActivityForResult(intent, 1);
		fragment.returnedFromBind = true;
	}

	static void openPage(BankCardPayFragment fragment, int page) {
		fragment.showPage(page);
	}
}
