/*
 * Shows a PopupWindow keypad in place of the system soft keyboard for one EditText and edits that
 * field's text from it. The constructor registers as the field's focus listener, so gaining focus
 * calls showKeyboard and losing it calls dismissKeyboard. showKeyboard builds the popup once,
 * routes every key's clicks, key events and touches back to this object, and shows it with focus
 * on the 01 key. onClick inserts, deletes or clears at the field's cursor and mirrors the text
 * into the popup title, while onKey turns the A and B remote buttons into a click and a Back
 * press.
 */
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
	/**
	 * Vertical position passed to showAtLocation, set to the screen height in pixels on each show.
	 */
	private int offsetY;

	public PayKeyboard(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
		this.editText.setOnFocusChangeListener(this);
	}

	/**
	 * Cancel the pop-up ~
	 */
	public final void dismissKeyboard() {
		// The reference is dropped only when the popup was showing, which makes the next
		// showKeyboard inflate a new one; a hidden popup is kept and reused.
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

			// Layout and listeners are built only for a new popup; an existing one is shown again
			// with the settings below reapplied.
			if (this.popupWindow == null) {
				View keyboardView = LayoutInflater.from(this.context).inflate(R.layout.atet_pay_keyboard, null);
				keyboardView.setFocusable(true);

				this.titleView = ((TextView) keyboardView.findViewById(R.id.atet_keyboard_title));
				this.titleView.setOnKeyListener(this);
				keyboardView.setOnKeyListener(this);

				Button key1 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key01);
				Button key2 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key02);
				Button key3 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key03);
				Button key4 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key04);
				Button key5 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key05);
				Button key6 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key06);
				Button key7 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key07);
				Button key8 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key08);
				Button key9 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key09);
				Button key0 = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key00);
				Button keyX = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_keyx);
				Button clearKey = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key_clear);
				Button confirmKey = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_key_confirm);
				Button deleteKey = (Button) keyboardView.findViewById(R.id.atet_keyboard_btn_keydel);

				// Clicks of all fourteen keys go to onClick, which tells them apart by view id.
				key1.setOnClickListener(this);
				key2.setOnClickListener(this);
				key3.setOnClickListener(this);
				key4.setOnClickListener(this);
				key5.setOnClickListener(this);
				key6.setOnClickListener(this);
				key7.setOnClickListener(this);
				key8.setOnClickListener(this);
				key9.setOnClickListener(this);
				key0.setOnClickListener(this);
				keyX.setOnClickListener(this);
				deleteKey.setOnClickListener(this);
				clearKey.setOnClickListener(this);
				confirmKey.setOnClickListener(this);

				// Key events go to onKey, which turns the A and B buttons into a click and a Back
				// press.
				key1.setOnKeyListener(this);
				key2.setOnKeyListener(this);
				key3.setOnKeyListener(this);
				key4.setOnKeyListener(this);
				key5.setOnKeyListener(this);
				key6.setOnKeyListener(this);
				key7.setOnKeyListener(this);
				key8.setOnKeyListener(this);
				key9.setOnKeyListener(this);
				key0.setOnKeyListener(this);
				keyX.setOnKeyListener(this);
				deleteKey.setOnKeyListener(this);
				clearKey.setOnKeyListener(this);
				confirmKey.setOnKeyListener(this);

				// Touches go to onTouch, which clicks on touch down and consumes every touch
				// event.
				key1.setOnTouchListener(this);
				key2.setOnTouchListener(this);
				key3.setOnTouchListener(this);
				key4.setOnTouchListener(this);
				key5.setOnTouchListener(this);
				key6.setOnTouchListener(this);
				key7.setOnTouchListener(this);
				key8.setOnTouchListener(this);
				key9.setOnTouchListener(this);
				key0.setOnTouchListener(this);
				keyX.setOnTouchListener(this);
				deleteKey.setOnTouchListener(this);
				clearKey.setOnTouchListener(this);
				confirmKey.setOnTouchListener(this);

				// Lets the keys take focus in touch mode, which the requestFocusFromTouch calls
				// after showing and in onClick rely on.
				key1.setFocusableInTouchMode(true);
				key2.setFocusableInTouchMode(true);
				key3.setFocusableInTouchMode(true);
				key4.setFocusableInTouchMode(true);
				key5.setFocusableInTouchMode(true);
				key6.setFocusableInTouchMode(true);
				key7.setFocusableInTouchMode(true);
				key8.setFocusableInTouchMode(true);
				key9.setFocusableInTouchMode(true);
				key0.setFocusableInTouchMode(true);
				keyX.setFocusableInTouchMode(true);
				deleteKey.setFocusableInTouchMode(true);
				clearKey.setFocusableInTouchMode(true);
				confirmKey.setFocusableInTouchMode(true);

				// Full screen width, as tall as its content.
				this.popupWindow = new PopupWindow(keyboardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			try {
				// Make the popup non-touch-modal through the hidden setTouchModal(false)
				Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
				setTouchModal.setAccessible(true);
				setTouchModal.invoke(this.popupWindow, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Keep the system soft keyboard from showing when the EditText gets focus
			String methodName = null;
			// API 16 and later use setShowSoftInputOnFocus, 14 and 15 use
			// setSoftInputShownOnFocus, and older versions have neither, so the field falls back
			// to TYPE_NULL input.
			if (Build.VERSION.SDK_INT >= 16) {
				methodName = "setShowSoftInputOnFocus";
			} else if (Build.VERSION.SDK_INT >= 14) {
				methodName = "setSoftInputShownOnFocus";
			}

			if (methodName == null) {
				this.editText.setInputType(InputType.TYPE_NULL);
			} else {
				Method showSoftInputOnFocus;
				try {
					showSoftInputOnFocus = EditText.class.getMethod(methodName, Boolean.TYPE);
					showSoftInputOnFocus.setAccessible(true);
					showSoftInputOnFocus.invoke(this.editText, false);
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
			// An empty background drawable, which older PopupWindow versions need before outside
			// touches close the popup.
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setFocusable(true);

			DisplayMetrics dm = this.context.getApplicationContext().getResources().getDisplayMetrics();

			// For example 1080 on a 1080-pixel-high screen, so with NO_GRAVITY the popup's
			// requested top edge is the bottom of the screen.
			offsetY = dm.heightPixels;

			// The title shows the field's current text from the start, and onClick keeps it in
			// step.
			this.titleView.setText(this.editText.getText());
			this.popupWindow.setAnimationStyle(R.style.atet_keyboard_animation);
			this.popupWindow.showAtLocation(this.editText, Gravity.NO_GRAVITY, 0, this.offsetY);

			View contentView = this.popupWindow.getContentView();
			if (contentView == null)
				return;
			View firstKey = contentView.findViewById(R.id.atet_keyboard_btn_key01);
			if (firstKey == null)
				return;
			// Focus starts on the 01 key so remote navigation begins inside the keypad.
			firstKey.requestFocusFromTouch();
			return;
		} catch (Exception e) {
			// On any failure the popup is dismissed if possible and the reference is cleared in
			// finally, so the next call rebuilds it; a null popup makes dismiss throw, which is
			// caught here.
			try {
				this.popupWindow.dismiss();
			} catch (Exception dismissFailure) {
				return;
			} finally {
				this.popupWindow = null;
			}
			return;
		}
	}

	public final void onClick(View view) {
		int id = view.getId();
		// Edits happen at the selection start, so typed characters land at the cursor rather than
		// at the end.
		int cursor = this.editText.getSelectionStart();
		Editable text = this.editText.getText();
		if (id == R.id.atet_keyboard_btn_key00) {
			text.insert(cursor, "0");
		} else if (id == R.id.atet_keyboard_btn_key01) {
			text.insert(cursor, "1");
		} else if (id == R.id.atet_keyboard_btn_key02) {
			text.insert(cursor, "2");
		} else if (id == R.id.atet_keyboard_btn_key03) {
			text.insert(cursor, "3");
		} else if (id == R.id.atet_keyboard_btn_key04) {
			text.insert(cursor, "4");
		} else if (id == R.id.atet_keyboard_btn_key05) {
			text.insert(cursor, "5");
		} else if (id == R.id.atet_keyboard_btn_key06) {
			text.insert(cursor, "6");
		} else if (id == R.id.atet_keyboard_btn_key07) {
			text.insert(cursor, "7");
		} else if (id == R.id.atet_keyboard_btn_key08) {
			text.insert(cursor, "8");
		} else if (id == R.id.atet_keyboard_btn_key09) {
			text.insert(cursor, "9");
		} else if (id == R.id.atet_keyboard_btn_keyx) {
			text.insert(cursor, "X");
		} else if (id == R.id.atet_keyboard_btn_key_clear) {
			// Clear empties the field; confirm only closes the keypad and leaves the text as
			// typed.
			this.editText.setText("");
		} else if (id == R.id.atet_keyboard_btn_key_confirm) {
			dismissKeyboard();
		} else if (id == R.id.atet_keyboard_btn_keydel) {
			// Delete removes the character before the cursor; at position 0 it returns early,
			// skipping the title update and refocus below.
			if (cursor - 1 < 0)
				return;
			text.delete(cursor - 1, cursor);
		}

		// Runs after each edit, so the popup title mirrors the field; the clicked button then
		// takes focus again in touch mode.
		this.titleView.setText(this.editText.getText());
		if ((view instanceof Button))
			view.requestFocusFromTouch();
	}

	/**
	 * The system input method is hidden on every focus change, then the keypad is shown on gain
	 * and dismissed on loss.
	 */
	public final void onFocusChange(View view, boolean hasFocus) {
		((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
				.getWindowToken(), 0);
		if (hasFocus) {
			showKeyboard();
			return;
		}
		dismissKeyboard();
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only key-down events are handled; up events return false and go to default handling. B
		// injects a Back key press through KeyInjector.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCodeUtil.isButtonB(keyCode))) {
			KeyInjector.sendKeyPress(KeyEvent.KEYCODE_BACK);
			return true;
		}

		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyCodeUtil.isButtonA(keyCode))) {
			view.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Returning true consumes the whole gesture, so the click comes from performClick on touch
	 * down rather than from the normal release handling.
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.requestFocus();
			view.setFocusable(true);
			view.performClick();
		}
		return true;
	}
}
