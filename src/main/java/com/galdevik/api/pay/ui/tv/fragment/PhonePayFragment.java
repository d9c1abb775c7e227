/*
 * Builds the phone-pay tab in code: a price line, a fixed-size QR image, an instruction line, and
 * a focusable help item that opens a popup. onCreateView queues PhonePayQrTask to fill the QR
 * image, asks MainActivity to start polling the order, and selects tab 1. Back closes the help
 * popup if it is open, and otherwise selects tab 1. trimPayParams turns a comma-separated
 * key=value string into the signed text for the QR code. The static helpers let other code reset
 * the popup and the item state.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;
import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.RsaSignUtil;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.api.utils.netroid.request.TaskRequest;

/**
 * Phone-scan payment tab. It shows a QR code of the signed pay params for a phone to scan, and
 * the host activity polls the order until the phone has paid it.
 */
@SuppressLint("ValidFragment")
public class PhonePayFragment extends TabBaseFragment implements
		OnClickListener, OnFocusChangeListener {
	private static final int TEXT_COLOR = Color.WHITE;
	private static final int ITEM_FOCUSED_COLOR = 0xFFFFD54F;
	private static final int ITEM_FOCUSED_TEXT_COLOR = 0xFF1F2A38;

	PayInfo payInfo;
	Context context;
	MainActivity mainActivity;
	/**
	 * The QR view; PhonePayQrTask sizes the code from its layout width.
	 */
	ImageView centerQrcode;
	private TextView helpItem;
	private PopupWindow helpPopup;

	/**
	 * The no-argument constructor leaves context unset. onCreate sets it in either case.
	 */
	public PhonePayFragment() {
	}

	public PhonePayFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This replaces any context passed to the constructor with the host activity. The host
		// must be a MainActivity, or the cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		context = mainActivity;
		payInfo = mainActivity.getPayInfo();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (32 * density);
		rootView.setPadding(padding, padding, padding, padding);

		// Price times quantity in cents, shown in yuan as the other tabs show it.
		float totalPrice = (float) (payInfo.getPrice() * payInfo.getQuantity()) / 100;
		TextView productText = newText(payInfo.getWaresname() + "  \uffe5" + totalPrice, 28);
		rootView.addView(productText);

		// A 260dp square, for example 520px on a screen with density 2.0.
		int qrSize = (int) (260 * density);
		centerQrcode = new ImageView(context);
		centerQrcode.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSize, qrSize);
		qrParams.topMargin = (int) (16 * density);
		rootView.addView(centerQrcode, qrParams);

		rootView.addView(newText("请使用手机扫描二维码完成支付", 22));

		helpItem = newText("扫码帮助", 22);
		int itemPadding = (int) (8 * density);
		helpItem.setPadding(itemPadding * 2, itemPadding, itemPadding * 2, itemPadding);
		helpItem.setFocusable(true);
		// Pressing left on the help item moves focus to the phone-pay tab header.
		helpItem.setNextFocusLeftId(R.id.main_activity_tab_phone_pay);
		helpItem.setOnClickListener(this);
		helpItem.setOnFocusChangeListener(this);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemParams.topMargin = (int) (16 * density);
		rootView.addView(helpItem, itemParams);

		rootView.setOnTouchListener(new PhonePayTouchListener(this));

		// The QR code is built asynchronously through the shared request queue. The image stays
		// plain white until the task sets it.
		RequestQueueHolder.getRequestQueue(context).add(
				new TaskRequest(new PhonePayQrTask(this, centerQrcode)));
		mainActivity.startQueryOrder();
		mainActivity.selectTab(1);
		return rootView;
	}

	private TextView newText(String text, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The popup is anchored to helpItem and is hidden on pause so it is not left showing over
		// another screen.
		hideHelpPopup(this);
	}

	public void onClick(View v) {
		if (v == helpItem) {
			// The focused style is applied on click as well, so the item looks selected while its
			// popup is open.
			setItemFocused(true);
			showHelpPopup();
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v == helpItem) {
			setItemFocused(hasFocus);
		}
	}

	private void setItemFocused(boolean focused) {
		helpItem.setBackgroundColor(focused ? ITEM_FOCUSED_COLOR : Color.TRANSPARENT);
		helpItem.setTextColor(focused ? ITEM_FOCUSED_TEXT_COLOR : TEXT_COLOR);
	}

	private void showHelpPopup() {
		// The popup is built on first use and then reused. It is only shown again when it is not
		// already showing.
		if (helpPopup == null) {
			float density = context.getResources().getDisplayMetrics().density;
			TextView helpText = newText("1. 打开手机上的支付客户端\n2. 扫描屏幕上的二维码\n"
					+ "3. 在手机上确认支付，电视会自动显示支付结果", 20);
			helpText.setGravity(Gravity.LEFT);
			int padding = (int) (16 * density);
			helpText.setPadding(padding, padding, padding, padding);
			helpText.setBackgroundColor(0xFF37474F);
			helpPopup = new PopupWindow(helpText, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (!helpPopup.isShowing()) {
			helpPopup.showAsDropDown(helpItem);
		}
	}

	@Override
	public final boolean handleKeyCode(int keyCode, KeyEvent event) {
		if (KeyCodeUtil.isBackKey(keyCode)) {
			// Back first closes the help popup, then returns focus to this tab.
			if (helpPopup != null && helpPopup.isShowing()) {
				hideHelpPopup(this);
			} else {
				mainActivity.selectTab(1);
			}
			// Back is always consumed here and never reaches the base handler.
			return true;
		}
		return super.handleKeyCode(keyCode, event);
	}

	/**
	 * The text of the QR code, in the form InitActivity.parseScanResult reads back:
	 * "content=<params>&sign=<signature>". The params are PayParamCodec's simplified ones without
	 * those that hold no value, which PayParamCodec.toJson skips as missing. The signature is made
	 * as BaseActivity makes its own: the vendor's private key belongs in its place.
	 */
	public static String trimPayParams(String params) {
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		// Example: "a=1,b=,c=null,d=4" gives "a=1,d=4". An empty piece from ",," is skipped
		// because its value is empty. A piece without '=' has indexOf -1, so its whole text is
		// treated as the value and kept.
		for (String param : params.split(",")) {
			String value = param.substring(param.indexOf('=') + 1);
			if (value.length() == 0 || value.equals("null")) {
				continue;
			}
			if (content.length() > 0) {
				content.append(',');
			}
			content.append(param);
		}
		String text = content.toString();
		// The signature covers only the joined params, not the "content=" prefix.
		return "content=" + text + "&sign=" + RsaSignUtil.sign(text, "YOUR_RSA_PRIVATE_KEY");
	}

	static void hideHelpPopup(PhonePayFragment fragment) {
		if (fragment.helpPopup != null && fragment.helpPopup.isShowing()) {
			fragment.helpPopup.dismiss();
		}
	}

	static void resetItemStyles(PhonePayFragment fragment) {
		// The null checks here and in clearFocusState matter because helpItem exists only after
		// onCreateView. Before that, both helpers do nothing.
		if (fragment.helpItem != null) {
			fragment.setItemFocused(false);
		}
	}

	static void clearFocusState(PhonePayFragment fragment) {
		if (fragment.helpItem != null) {
			fragment.helpItem.clearFocus();
		}
	}
}
