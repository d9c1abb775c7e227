/*
 * A bank card payment form whose single action button steps through a flow chosen by its Integer
 * tag. Tag 1 verifies a newly entered card number. Tag 2, set when the bank list is enabled,
 * requests a captcha with the holder's personal data. Tag 4, set in onResume when a stored binding
 * matches the current user, pays with that bound short card number. Each request first checks and
 * sets the shared busy flag, which stays set until resetBusy is called. showBankName,
 * doBindAndPay, markCaptchaExpired and notifyPayResult are package-private entry points for moving
 * the flow on.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindBankCardInfo;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.core.BankCardApi;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.pay.ui.phone.adapter.SpinnerListAdapter;
import com.galdevik.api.pay.ui.phone.adapter.SpinnerItem;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;
import com.galdevik.api.pay.ui.tv.customview.DivisionEditText;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardPayFragment extends TabBaseFragment implements OnClickListener{

	Context context;
	
	private Button btnDetail;
	private LinearLayout orderInfoLayout;
	/**
	 * Starts expanded; onResume and the detail button keep the panel height and visibility in step
	 * with this flag.
	 */
	private boolean isExpand=true;
	private TextView priceText;
	private TextView userText;
	private TextView productText;
	private TextView protocolText;
	
	
	private Spinner bankSpinner;
	EditText nameEdit;
	EditText idEdit;
	EditText lifeEdit;
	EditText signEdit;
	EditText phoneEdit;
	private int orderInfoHeight;
	private int detailOrderInfoHeight;
	
	LinearLayout addBankLayout;
	LinearLayout creditLayout;
	/**
	 * The card number input; its text is stripped of spaces before verification.
	 */
	DivisionEditText cardNo;
	CheckBox protocolCheckbox;
	
	private PayInfo payInfo;
	PayHolder payHolder;
	private float price;
	
	Button btnFastPay;
	
	int busy = 0; // 1 while a request is running
	
	/**
	 * The card number sent by requestCaptcha and doBindAndPay and shown in bindInfoText. onResume
	 * replaces it with the stored bound card.
	 */
	String cardNoStr = "6222222322232222";
	/**
	 * doBindAndPay sends a bind request only when both captchaId and cardToken are non-null.
	 */
	String captchaId;
	String cardToken;
	/**
	 * Whether the bank spinner is shown instead of the card number input
	 */
	private boolean enableBankList;
	private SpinnerListAdapter mAdapter;
	MainActivity mainActivity;
	/**
	 * When true, the validity and signature inputs are sent. Otherwise both go as null.
	 */
	boolean isCredit;
	
	/**
	 * Callback handed to the PayHolder
	 */
	private PayCallback payCallback = new BankCardPayCallback(BankCardPayFragment.this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mainActivity = (MainActivity)getActivity();
		
		context = mainActivity;
		payInfo = ((MainActivity)getActivity()).getPayInfo();
		// Same rule as the Alipay tab: e.g. price 999 and quantity 1 give 9.99.
		price = payInfo.getPrice()*payInfo.getQuantity()/100.0F;

		// payCallback is set by its field initializer at construction, so it is non-null here.
		payHolder = new PayHolder(mainActivity, payInfo, payCallback);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mainView = inflater.inflate(R.layout.bankcard_fragment_layout, container, false);
		bankSpinner = (Spinner) mainView.findViewById(R.id.bankcard_fragment_spinner_bank);
		nameEdit = (EditText) mainView.findViewById(R.id.bankcard_fragment_et_name);
		btnDetail = (Button) mainView.findViewById(R.id.common_customer_view_btn_show_detail);
		orderInfoLayout = (LinearLayout) mainView.findViewById(R.id.common_customer_view_linlayout_detail);
		
		addBankLayout = (LinearLayout) mainView.findViewById(R.id.bankcard_fragment_lin_add_bank);
		creditLayout = (LinearLayout) mainView.findViewById(R.id.bankcard_fragment_lin_credit);
		priceText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_price_content);
		userText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_user_content);
		productText = (TextView) mainView.findViewById(R.id.common_customer_view_tv_product_content);
		cardNo = (DivisionEditText) mainView.findViewById(R.id.bankcard_fragment_et_bank_number);
		
		lifeEdit = (EditText) mainView.findViewById(R.id.bankcard_fragment_et_life);
		signEdit = (EditText) mainView.findViewById(R.id.bankcard_fragment_et_sign);
		
		idEdit = (EditText) mainView.findViewById(R.id.bankcard_fragment_et_id);
		phoneEdit = (EditText) mainView.findViewById(R.id.bankcard_fragment_et_phone);
		
		protocolCheckbox = (CheckBox) mainView.findViewById(R.id.bankcard_fragment_cb_protocol);
		// Pre-checked; requestCaptcha and doBindAndPay refuse to send while it is unchecked.
		protocolCheckbox.setChecked(true);
		protocolText = (TextView) mainView.findViewById(R.id.bankcard_fragment_tv_protocol);
		
		btnFastPay = (Button) mainView.findViewById(R.id.bankcard_fragment_btn_fast_pay);
		
		// Focus moves name, id, validity, signature, phone; the phone field closes input with a
		// Done action.
		nameEdit.setNextFocusDownId(R.id.bankcard_fragment_et_id);
		idEdit.setNextFocusDownId(R.id.bankcard_fragment_et_life);
		lifeEdit.setNextFocusDownId(R.id.bankcard_fragment_et_sign);
		signEdit.setNextFocusDownId(R.id.bankcard_fragment_et_phone);
		phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Tag 1 is the default step, verifying a new card number. Tag 2 or tag 4 replace it below
		// and in onResume.
		btnFastPay.setTag(1);
		btnFastPay.setText("下一步");
		
		/*-------- view listen and set text -----*/
		btnFastPay.setOnClickListener(this);
		
		btnDetail.setOnClickListener(this);
		
		
		/*-------- underlined protocol text -------*/
		protocolText.setText(getString(R.string.bind_bank_card_dialog_bt_agree_string));
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolText.setFocusableInTouchMode(true);
		protocolText.setOnClickListener(new AgreementClickListener(this));
		
		bindInfoText = (TextView) mainView.findViewById(R.id.bankcard_fragemnt_confirm_order_tip);
		
		
		/* ====== add bank spinner ===== */
		if (enableBankList){
			
			ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
			FragmentActivity c = getActivity();
			
			SpinnerItem bankItem = new SpinnerItem(c,"工商银行","6222222222222222222",R.drawable.icon_atet,1);
			list.add(bankItem);
			SpinnerItem bankItem2 = new SpinnerItem(c,"招商银行","6222222222222222223",R.drawable.icon_atet,2);
			list.add(bankItem2);
			SpinnerItem bankItem3 = new SpinnerItem(c,"建设银行","6222222222222222224",R.drawable.icon_atet,3);
			list.add(bankItem3);
			SpinnerItem bankItem4 = new SpinnerItem(c,"中国银行","6222222222222222225",R.drawable.icon_atet,4);
			list.add(bankItem4);
			
			this.mAdapter = new SpinnerListAdapter(getActivity(), list);
			
			bankSpinner.setVisibility(View.VISIBLE);
	
			cardNo.setVisibility(View.GONE);
			btnFastPay.setTag(2);
			btnFastPay.setText("去快钱支付");
			bankSpinner.setAdapter(this.mAdapter);
			bankSpinner
					.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		}

		priceText.setText("555");
		orderInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.common_customer_view_include_show_order_h);
		detailOrderInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.common_customer_view_include_show_detail_order_h);
		
		priceText.setText(price+"");
		userText.setText(payInfo.getUserName());
		productText.setText(payInfo.getWaresname());
		
		return mainView;
	}
	
	/**
	 * The parent's layout params must be LinearLayout.LayoutParams. true selects orderInfoHeight
	 * for the collapsed panel and false selects detailOrderInfoHeight for the expanded one.
	 */
	private void setOpenDetailHeight(View view , boolean isOpen){
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if(isOpen){
			params.height = orderInfoHeight;
		}else{
			params.height = detailOrderInfoHeight;
		}
		view.setLayoutParams(params);
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.common_customer_view_btn_show_detail){
			isExpand = !isExpand;
			if(!isExpand){
				orderInfoLayout.setVisibility(View.GONE);
				setOpenDetailHeight((View) orderInfoLayout.getParent(), true);
				btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_down));
				
			}else{
				setOpenDetailHeight((View) orderInfoLayout.getParent(), false);
				orderInfoLayout.setVisibility(View.VISIBLE);
				btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_up));
				
			}
			
		} else if(id == R.id.bankcard_fragment_btn_fast_pay){
			// The tag is always set in onCreateView, so unboxing cannot see null here. Any tag
			// other than 1, 2 or 4 makes the tap do nothing.
			int tag = (Integer) btnFastPay.getTag();
			
			if(tag == 1){
				// 绑定新卡支付
				doAddNewBankCard();
			} else if(tag == 2){
				// 快钱支付，请求验证码
				requestCaptcha();
			} else if(tag == 4){
				// 使用已绑定银行卡支付
				doBankCardPay();
			}
		}
	}
	
	/**
	 * e.g. "1234 5678 9012" becomes "123456789012" and is logged as "****9012". A number of four
	 * digits or fewer is logged only as "****".
	 */
	private void doAddNewBankCard(){
		if(busy != 0){
			TraceLogger.warn("BankCardPayFragment", "[doAddNewBankCard] working");
			return;
		}
		String cardNumber = cardNo.getText().toString().trim().replace(" ", "").replaceAll(" ", "");
		// only the last digits of the card number are logged
		String maskedNumber = cardNumber.length() > 4 ? "****" + cardNumber.substring(cardNumber.length() - 4) : "****";
		TraceLogger.debug("BankCardPayFragment", "[doAddNewBankCard] band card num:" + maskedNumber);
		busy = 1;
		BankCardApi.verifyCardNum(payHolder, cardNumber);
	}
	
	private void doBankCardPay(){
		if(busy != 0){
			TraceLogger.warn("BankCardPayFragment", "[doBankCardPay] working");
			return;
		}
		busy = 1;
		// shortCardNo is filled only by onResume, in the same branch that sets tag 4.
		BankCardApi.payByShortCard(payHolder, shortCardNo);
	}

	@Override
	public final boolean handleKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int keyAction = event.getAction();
		int keyRepeatCount = event.getRepeatCount();
		
		// currType is null before the view exists. The dialog opens only on the first ACTION_DOWN
		// of a back key (repeat count 0) while the captcha step (tag 2) is shown.
		Integer currType = btnFastPay == null ? null : (Integer) btnFastPay.getTag();
		boolean consumed = false;
		if (KeyCodeUtil.isBackKey(keyCode) && keyAction == KeyEvent.ACTION_DOWN && keyRepeatCount == 0 && currType != null && currType == 2) {
			
			// Builds two equal-weight buttons whose listeners hold this fragment, then shows them
			// in a dialog. The event counts as consumed, so the base class never sees that back
			// press.
			Button cancelBtn = new Button(context);
			cancelBtn.setText("返回");
			cancelBtn.setBackgroundResource(R.drawable.select_btn_goon);
			LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
			cancelParams.setMargins(20, 0, 0, 0);
			cancelBtn.setLayoutParams(cancelParams);
			cancelBtn.setOnClickListener(new BankCardTipClickListener(this));
			
			Button okBtn = new Button(context);
			okBtn.setText("取消");
			okBtn.setBackgroundResource(R.drawable.select_btn_back);
			LayoutParams okParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
			okParams.setMargins(20, 0, 20, 0);
			okBtn.setLayoutParams(okParams);
			okBtn.setOnClickListener(new DialogDismissClickListener(this));	
			
			Button[] btns = new Button[2];
			btns[0] = cancelBtn;
			btns[1] = okBtn;
			
			DialogUtils.showDialog(context, btns, "确认返回", "信息未完成，是否返回上一步？");
			consumed = true;
		}
		if(consumed){
			return true;
		}
		
		// All other keys, and back presses outside tag 2, go to TabBaseFragment.
		return super.handleKeyEvent(event);
	}


	

	/**
	 * Each getter returns the field's text with leading and trailing whitespace removed, so a
	 * field holding only spaces yields an empty string.
	 */
	private static String getNameText(EditText edit) {
		return edit.getText().toString().trim();
	}
	static String getIdText(EditText edit) {
		return edit.getText().toString().trim();
	}
	static String getLifeText(EditText edit) {
		return edit.getText().toString().trim();
	}
	static String getSignText(EditText edit) {
		return edit.getText().toString().trim();
	}
	static String getPhoneText(EditText edit) {
		return edit.getText().toString().trim();
	}
	
	TextView bindInfoText;
	private String shortCardNo;
	
	 /**
	  * Chooses which toast doBindAndPay shows when no captcha id or card token is held; only
	  * markCaptchaExpired sets it.
	  */
	 boolean captchaExpired = false;
	@Override
	public void onResume()
	{
		super.onResume();
		BindBankCardInfo info = BankCardApi.getBindBankCardInfo(context);
		// A stored binding is used only if both card numbers are non-empty and its user id is
		// positive and equal to the order's. A stored id of 0 therefore never matches. On a match
		// the input areas are hidden and the button switches to tag 4.
		if(!TextUtils.isEmpty(info.getCardNo()) && !TextUtils.isEmpty(info.getShortCardNo()) && info.getUserId() > 0 && info.getUserId() == payInfo.getUserId()){
			// a card is already bound for this user: pay with it directly
			cardNoStr = info.getCardNo();
			shortCardNo = info.getShortCardNo();
			bindInfoText.setText(context.getText(R.string.pay_request_qmoney_binded_card_no) + "\n" +cardNoStr);
			cardNo.setVisibility(View.GONE);
			addBankLayout.setVisibility(View.GONE);
			btnFastPay.setText(context.getText(R.string.pay_request_qmoney_confirm_to_pay));
			btnFastPay.setTag(4);
		}
		// Reapplies the expanded layout on each resume; a collapsed panel is left as the last
		// toggle set it.
		if(isExpand){
			setOpenDetailHeight((View) orderInfoLayout.getParent(), false);
			orderInfoLayout.setVisibility(View.VISIBLE);
			btnDetail.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_customer_view_btn_up));
			
		}
		
	}
	
	/**
	 * Checks in order: no request running, protocol accepted. Then it collects the trimmed inputs,
	 * with validity and signature left null for non-credit cards.
	 */
	final void requestCaptcha(){
		if(busy != 0){
			TraceLogger.warn("BankCardPayFragment", "[doGetCaptcha] working");
			return;
		}
		
		if(!protocolCheckbox.isChecked()){
			ToastUtils.showToast(context, R.string.pay_request_qmoney_check_protocol);
			return;
		}
		String customerName = getNameText(nameEdit);
		String idNo = getIdText(idEdit);
		String validDate = null;
		String safePass = null;
		if(isCredit){
			validDate= getLifeText(lifeEdit);
			safePass = getSignText(signEdit);
		}
		String phoneNo = getPhoneText(phoneEdit);
		// This local cardNo shadows the card input field and holds cardNoStr with every space
		// removed.
		String cardNo = cardNoStr.replaceAll(" ", "");
		
		// busy is raised just before the request and stays raised until resetBusy is called.
		busy = 1;
		BankCardApi.requestCaptcha(payHolder, cardNo, validDate, safePass, customerName, idNo , phoneNo, isCredit);
		
	}
	
	void resetBusy(){
		busy = 0;
	}
	
	/**
	 * Shows the bank of the entered card and clears the personal data inputs.
	 */
	void showBankName(String bankName){
		// TextUtils.isEmpty covers null as well as "", so either shows the unknown-bank string.
		// Otherwise the bank name is shown above cardNoStr. The personal inputs are then cleared
		// and the protocol box re-checked.
		bindInfoText.setText(TextUtils.isEmpty(bankName) ? context.getString(R.string.pay_request_qmoney_unknown_bank)
				: bankName + "\n" + cardNoStr);
		nameEdit.setText("");
		idEdit.setText("");
		phoneEdit.setText("");
		lifeEdit.setText("");
		signEdit.setText("");
		protocolCheckbox.setChecked(true);
	}
	
	/**
	 * With both captchaId and cardToken held, it runs the same checks and field collection as
	 * requestCaptcha and then sends the bind-and-pay request with the captcha. Without them it
	 * sends nothing and shows one of two toasts.
	 */
	void doBindAndPay(String captcha){
		if(busy != 0){
			TraceLogger.warn("BankCardPayFragment", "[doBindAndPay] working");
			return;
		}
		if(cardToken != null && captchaId != null){
			if(!protocolCheckbox.isChecked()){
				ToastUtils.showToast(context, R.string.pay_request_qmoney_check_protocol);
				return;
			}
			String customerName = getNameText(nameEdit);
			String idNo = getIdText(idEdit);
			String validDate = null;
			String safePass = null;
			if(isCredit){
				validDate = getLifeText(lifeEdit);
				safePass = getSignText(signEdit);
			}
			String phoneNo = getPhoneText(phoneEdit);
			String cardNo = cardNoStr.replaceAll(" ", "");
			
			busy = 1;
			BankCardApi.bindCardAndPay(payHolder, cardNo, validDate, safePass, customerName, idNo, phoneNo, isCredit, captchaId, captcha, cardToken);
			return;
		}
		// Before markCaptchaExpired is called the user is told to check the captcha; afterwards
		// the reset message is shown instead.
		if(!captchaExpired){
			ToastUtils.showToast(context, R.string.pay_request_qmoney_check_captcha_token);
			return;
		}
		ToastUtils.showToast(context, R.string.pay_request_qmoney_check_captcha_token_reset);
	}
	
	void notifyPayResult(int result){
		mainActivity.onPayResult(result);
	}
	
	void markCaptchaExpired(){
		captchaExpired = true;
	}
	
}
