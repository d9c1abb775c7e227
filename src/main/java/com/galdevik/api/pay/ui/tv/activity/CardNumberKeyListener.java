/*
 * Key listener that turns the D-pad centre or Enter key into a forced soft-keyboard request for
 * the card-number view and consumes the key. All other keys return false so normal handling
 * continues. There is no action check, so both the press and the release request the keyboard.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;

final class CardNumberKeyListener implements OnKeyListener {

    final BindBankCardActivity activity;

    CardNumberKeyListener(BindBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            return true;
        }
        return false;
    }
}
