package com.galdevik.api.pay.ui.tv.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.utils.KeyCodeUtil;
import com.galdevik.api.utils.KeyInjector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * User input keyboard on the interface, PopupWindow is used to construct the keyboard interface.
 *
 */
public final class PayKeyboard implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener,
		View.OnFocusChangeListener {
	private Context context;
	private PopupWindow popupWindow;
	private TextView titleView;
	private EditText editText;
	private int offsetY;

	/**
	 * Becoming the field's focus listener makes focus alone open and close this keyboard,
	 * replacing any earlier focus listener.
	 */
	public PayKeyboard(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
		this.editText.setOnFocusChangeListener(this);
	}

	/**
	 * Cancel the pop-up ~
	 */
	public final void dismissKeyboard() {
		// Dropping the window forces the next showKeyboard to inflate and wire a fresh layout.
		if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
	}

	/**
	 * Judging whether the pop-up has been displayed
	 */
	public final boolean isKeyboardShowing() {
		if (this.popupWindow != null)
			return this.popupWindow.isShowing();
		return false;
	}

	/**
	 * Pop-up display keyboard ~
	 */
	public final void showKeyboard() {
		try {

			// Inflation and wiring happen only while no window exists; later calls reuse it.
			if (this.popupWindow == null) {
				LayoutInflater localLayoutInflater = LayoutInflater.from(this.context);
				View localView = localLayoutInflater.inflate(R.layout.atet_pay_keyboard, null);
				localView.setFocusable(true);

				this.titleView = ((TextView) localView.findViewById(R.id.atet_keyboard_title));
				this.titleView.setOnKeyListener(this);
				localView.setOnKeyListener(this);

				Button localButton0 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key01);
				Button localButton1 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key02);
				Button localButton2 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key03);
				Button localButton3 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key04);
				Button localButton4 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key05);
				Button localButton5 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key06);
				Button localButton6 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key07);
				Button localButton7 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key08);
				Button localButton8 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key09);
				Button localButton9 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key00);
				Button localButton10 = (Button) localView.findViewById(R.id.atet_keyboard_btn_keyx);
				Button localButton11 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key_clear);
				Button localButton12 = (Button) localView.findViewById(R.id.atet_keyboard_btn_key_confirm);
				Button localButton13 = (Button) localView.findViewById(R.id.atet_keyboard_btn_keydel);

				// All fourteen keys share this object, so onClick, onKey and onTouch tell them
				// apart by view id.
				localButton0.setOnClickListener(this);
				localButton1.setOnClickListener(this);
				localButton2.setOnClickListener(this);
				localButton3.setOnClickListener(this);
				localButton4.setOnClickListener(this);
				localButton5.setOnClickListener(this);
				localButton6.setOnClickListener(this);
				localButton7.setOnClickListener(this);
				localButton8.setOnClickListener(this);
				localButton9.setOnClickListener(this);
				localButton10.setOnClickListener(this);
				localButton13.setOnClickListener(this);
				localButton11.setOnClickListener(this);
				localButton12.setOnClickListener(this);

				localButton0.setOnKeyListener(this);
				localButton1.setOnKeyListener(this);
				localButton2.setOnKeyListener(this);
				localButton3.setOnKeyListener(this);
				localButton4.setOnKeyListener(this);
				localButton5.setOnKeyListener(this);
				localButton6.setOnKeyListener(this);
				localButton7.setOnKeyListener(this);
				localButton8.setOnKeyListener(this);
				localButton9.setOnKeyListener(this);
				localButton10.setOnKeyListener(this);
				localButton13.setOnKeyListener(this);
				localButton11.setOnKeyListener(this);
				localButton12.setOnKeyListener(this);

				localButton0.setOnTouchListener(this);
				localButton1.setOnTouchListener(this);
				localButton2.setOnTouchListener(this);
				localButton3.setOnTouchListener(this);
				localButton4.setOnTouchListener(this);
				localButton5.setOnTouchListener(this);
				localButton6.setOnTouchListener(this);
				localButton7.setOnTouchListener(this);
				localButton8.setOnTouchListener(this);
				localButton9.setOnTouchListener(this);
				localButton10.setOnTouchListener(this);
				localButton13.setOnTouchListener(this);
				localButton11.setOnTouchListener(this);
				localButton12.setOnTouchListener(this);

				// Keys must be focusable in touch mode for requestFocusFromTouch to highlight
				// them.
				localButton0.setFocusableInTouchMode(true);
				localButton1.setFocusableInTouchMode(true);
				localButton2.setFocusableInTouchMode(true);
				localButton3.setFocusableInTouchMode(true);
				localButton4.setFocusableInTouchMode(true);
				localButton5.setFocusableInTouchMode(true);
				localButton6.setFocusableInTouchMode(true);
				localButton7.setFocusableInTouchMode(true);
				localButton8.setFocusableInTouchMode(true);
				localButton9.setFocusableInTouchMode(true);
				localButton10.setFocusableInTouchMode(true);
				localButton13.setFocusableInTouchMode(true);
				localButton11.setFocusableInTouchMode(true);
				localButton12.setFocusableInTouchMode(true);

				this.popupWindow = new PopupWindow(localView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			// A failure here is only logged; the popup is still shown.
			try {
				// Make the popup non-touch-modal through the hidden setTouchModal(false)
				Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[] { Boolean.TYPE });
				setTouchModal.setAccessible(true);
				setTouchModal.invoke(this.popupWindow, new Object[] { Boolean.valueOf(false) });
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Keep the system soft keyboard from showing when the EditText gets focus
			String methodName = null;
			if (Build.VERSION.SDK_INT >= 16) {
				methodName = "setShowSoftInputOnFocus";
			} else if (Build.VERSION.SDK_INT >= 14) {
				methodName = "setSoftInputShownOnFocus";
			}

			// Below API 14 neither method exists, so the input type is cleared instead, which also
			// keeps the system keyboard away.
			if (methodName == null) {
				this.editText.setInputType(InputType.TYPE_NULL);
			} else {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				try {
					setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { Boolean.TYPE });
					setSoftInputShownOnFocus.setAccessible(true);
					setSoftInputShownOnFocus.invoke(this.editText, new Object[] { Boolean.valueOf(false) });
				} catch (NoSuchMethodException e) {
					this.editText.setInputType(InputType.TYPE_NULL);

					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			this.popupWindow.setOutsideTouchable(true);
			// PopupWindow delivers outside touches for dismissal only when it has a background,
			// hence the empty BitmapDrawable.
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setFocusable(true);

			DisplayMetrics dm = new DisplayMetrics();
			dm = this.context.getApplicationContext().getResources().getDisplayMetrics();

			// y is the full screen height, e.g. 1080 on a 1080-pixel-high display, pushing the
			// popup to the bottom.
			offsetY = dm.heightPixels;

			// The title mirrors the field's current text, so it starts with whatever was already
			// typed.
			this.titleView.setText(this.editText.getText());
			this.popupWindow.setAnimationStyle(R.style.atet_keyboard_animation);
			this.popupWindow.showAtLocation(this.editText, Gravity.NO_GRAVITY, 0, this.offsetY);

			View localView = this.popupWindow.getContentView();
			if (localView == null)
				return;
			View firstKey = localView.findViewById(R.id.atet_keyboard_btn_key01);
			if (firstKey == null)
				return;
			// The "1" key takes focus so D-pad navigation starts inside the keyboard.
			firstKey.requestFocusFromTouch();
			return;
		} catch (Exception e) {
			// On any failure the window is dismissed and dropped; finally clears it even if
			// dismiss throws, so the next call rebuilds it.
			try {
				this.popupWindow.dismiss();
			} catch (Exception localException) {
				return;
			} finally {
				this.popupWindow = null;
			}
			return;
		}
	}

	public final void onClick(View paramView) {
		int i = paramView.getId();
		// Digits and "X" are inserted at the cursor, not appended.
		int j = this.editText.getSelectionStart();
		Editable localEditable = this.editText.getText();
		if (i == R.id.atet_keyboard_btn_key00) {
			localEditable.insert(j, "0");
		} else if (i == R.id.atet_keyboard_btn_key01) {
			localEditable.insert(j, "1");
		} else if (i == R.id.atet_keyboard_btn_key02) {
			localEditable.insert(j, "2");
		} else if (i == R.id.atet_keyboard_btn_key03) {
			localEditable.insert(j, "3");
		} else if (i == R.id.atet_keyboard_btn_key04) {
			localEditable.insert(j, "4");
		} else if (i == R.id.atet_keyboard_btn_key05) {
			localEditable.insert(j, "5");
		} else if (i == R.id.atet_keyboard_btn_key06) {
			localEditable.insert(j, "6");
		} else if (i == R.id.atet_keyboard_btn_key07) {
			localEditable.insert(j, "7");
		} else if (i == R.id.atet_keyboard_btn_key08) {
			localEditable.insert(j, "8");
		} else if (i == R.id.atet_keyboard_btn_key09) {
			localEditable.insert(j, "9");
		} else if (i == R.id.atet_keyboard_btn_keyx) {
			localEditable.insert(j, "X");
		} else if (i == R.id.atet_keyboard_btn_key_clear) {
			this.editText.setText("");
		} else if (i == R.id.atet_keyboard_btn_key_confirm) {
			dismissKeyboard();
		} else if (i == R.id.atet_keyboard_btn_keydel) {
			// With the cursor at the start, delete does nothing and the title is not refreshed.
			if (j - 1 < 0)
				return;
			localEditable.delete(j - 1, j);
		}

		// The title is refreshed after every key so it always shows the field's text.
		this.titleView.setText(this.editText.getText());
		if ((paramView instanceof Button))
			paramView.requestFocusFromTouch();
	}

	public final void onFocusChange(View paramView, boolean hasFocus) {
		((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(paramView
				.getWindowToken(), 0);
		if (hasFocus) {
			showKeyboard();
			return;
		}
		dismissKeyboard();
	}

	public final boolean onKey(View paramView, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is acted on, so each press sends one Back or one click, not two.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCodeUtil.isButtonB(keyCode))) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_BACK);
			return true;
		}

		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCodeUtil.isButtonA(keyCode))) {
			paramView.performClick();
			return true;
		}
		return false;
	}

	public final boolean onTouch(View paramView, MotionEvent event) {
		// Touch focuses and clicks on down; returning true consumes every touch event, so the
		// button's own click handling never runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			paramView.requestFocus();
			paramView.setFocusable(true);
			paramView.performClick();
		}
		return true;
	}
}
