package com.galdevik.api.pay.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.pay.ui.phone.activity.MainActivity;
import com.galdevik.api.pay.ui.phone.dialog.DialogUtils;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import payserver.PayPlatformServer;

/** The phone pay screen with the pay-platform stand-in up, in phone mode; statics reset after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public abstract class PhoneTestBase {
	protected PayPlatformServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() {
		server = PayPlatformServer.start();
		server.registerApp("3000001", EncryptUtils.mencrypt("phone-app-key"));
		Configuration.mode = 2;
	}

	@After
	public void resetStatics() {
		DialogUtils.dismissDialog();
		LoadingDialogManager.getInstance().dismissAll();
		RequestQueueHolder.release();
		PayTask.setPaid(false);
		Configuration.mode = 1;
		server.stop();
	}

	/** The order (pay id 5) of user 7, 小明: 2 x 5.00 yuan, with the pay types given. */
	public static String payInfoJson(boolean bank, boolean alipay, boolean unicom) {
		return "{\"waresname\":\"金币礼包\",\"appid\":\"3000001\",\"waresid\":\"1\",\"exorderno\":\"EX1\",\"price\":500,"
				+ "\"quantity\":2,\"userName\":\"小明\",\"userId\":7,\"payId\":5,\"cpid\":\"cp01\",\"serverId\":\"10001\","
				+ "\"appkey\":\"" + EncryptUtils.mencrypt("phone-app-key") + "\",\"isBankcard\":" + bank
				+ ",\"isAlipay\":" + alipay + ",\"isUnicom\":" + unicom + "}";
	}

	public static PayInfo payInfo(boolean bank, boolean alipay, boolean unicom) {
		return JsonUtils.fromJson(payInfoJson(bank, alipay, unicom), PayInfo.class);
	}

	public MainActivity start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return activity = controller.get();
	}

	public MainActivity start(PayInfo info) {
		return start(new Intent().putExtra("PayInfo", info));
	}

	/** Types the card number and taps 下一步: the details form shows once the card is verified. */
	public void enterCard(String cardNo) throws Exception {
		start(payInfo(true, true, true));
		type(R.id.bankcard_fragment_et_bank_number, cardNo);
		click(screen(activity), "下一步");
		waitRequests();
	}

	/** Clears the field and types the text key by key, as a phone's keyboard commits it. */
	protected void type(int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText("");
		InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
		for (char key : text.toCharArray()) {
			keyboard.commitText(String.valueOf(key), 1);
		}
	}

	/** Fills in the card holder and asks for the SMS code: the confirm dialog opens. */
	public void requestCode() throws Exception {
		type(R.id.bankcard_fragment_et_name, "张三");
		type(R.id.bankcard_fragment_et_id, "110101199003071234");
		type(R.id.bankcard_fragment_et_phone, "13800138000");
		click(screen(activity), "下一步");
		waitRequests();
	}

	/** Types the code into the confirm dialog (its only empty text) and submits it. */
	public void submitCode(String code) throws Exception {
		((EditText) find(dialog(), "")).setText(code);
		click(dialog(), "确认支付");
		waitRequests();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
		}
	}

	/** Waits for the requests to end: no loading dialog left. */
	public static void waitRequests() throws Exception {
		idle();
		waitFor(() -> !LoadingDialogManager.getInstance().isShowing());
	}

	/** The user presses Back on the screen. */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The user taps the action bar's logo. */
	public static void tapLogo(Activity activity) {
		activity.getActionBar().getCustomView().findViewById(R.id.customer_activity_imgbtn_logo).performClick();
		idle();
	}

	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static View dialog() {
		return shownDialog().getWindow().getDecorView();
	}

	/** The dialog on screen that is not a loading dialog, or null. */
	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	/** The result code the screen sent to AtetPayService for pay id 5, or null. */
	public static Integer sentResult() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service == null) {
			return null;
		}
		assertEquals(5, service.getIntExtra("PayId", 0));
		String content = service.getStringExtra("PayResult");
		return JsonParser.parseString(content.substring(8, content.indexOf("&sign="))).getAsJsonObject().get("resultCode").getAsInt();
	}

	/** Clicks the shown view whose text is exactly this. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		view.performClick();
		idle();
	}

	public static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts the user sees, each in brackets. */
	public static String texts(View view) {
		String seen = view.isShown() && view instanceof TextView && ((TextView) view).length() > 0 ? "[" + ((TextView) view).getText() + "]" : "";
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			seen += texts(((ViewGroup) view).getChildAt(i));
		}
		return seen;
	}

	public static String texts(Activity activity) {
		return texts(screen(activity));
	}
}
