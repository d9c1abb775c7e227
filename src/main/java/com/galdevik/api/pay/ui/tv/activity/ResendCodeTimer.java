/*
 * Sixty-second countdown, ticking each second, that locks the get-code button on
 * BindBankCardActivity and rewires D-pad focus around it while locked, then restores both when it
 * ends.
 */
package com.galdevik.api.pay.ui.tv.activity;

import android.os.CountDownTimer;

import com.galdevik.api.R;

final class ResendCodeTimer extends CountDownTimer {

    final BindBankCardActivity activity;

    ResendCodeTimer(BindBankCardActivity activity) {
        super(60 * 1000, 1 * 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.checkCodeButton.setEnabled(false);
        // Seconds come from integer division, so 59,400 ms left shows 59.
        activity.checkCodeButton.setText("重新获取("
                + millisUntilFinished / 1000 + "S)");
        // While the button is disabled, focus links bypass it: down from the phone field goes to
        // the code field, and up from the checkbox goes to the phone field.
        activity.phoneEditText
                .setNextFocusDownId(R.id.bind_bank_card_dialog_et_check_code);
        activity.checkCodeEditText
                .setNextFocusLeftId(R.id.bind_bank_card_dialog_et_check_code);
        activity.protocolCheckBox
                .setNextFocusUpId(R.id.bind_bank_card_dialog_et_phone_number);
    }

    @Override
    public void onFinish() {
        activity.checkCodeButton.setText("获取验证码");
        activity.checkCodeButton.setEnabled(true);
        activity.phoneEditText
                .setNextFocusDownId(R.id.bind_bank_card_dialog_btn_get_check_code);
        activity.checkCodeEditText
                .setNextFocusLeftId(R.id.bind_bank_card_dialog_btn_get_check_code);
        activity.protocolCheckBox
                .setNextFocusUpId(R.id.bind_bank_card_dialog_btn_get_check_code);
    }
}
