/*
 * Shared base for the payment activities. It takes the PayInfo passed in the "PayInfo" extra, and
 * notifyPayEnd reports the outcome to AtetPayService and closes the screen. Subclasses use payInfo
 * and context directly. The initialized and payEnded flags are cleared each time the activity is
 * created.
 */
package com.galdevik.api.pay.ui.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.PayResult;
import com.galdevik.api.pay.ui.service.AtetPayService;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.RsaSignUtil;
import com.galdevik.api.utils.TraceLogger;

public class BaseActivity extends FragmentActivity {
    public boolean initialized = false;
    protected boolean payEnded = false;
    public PayInfo payInfo;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The extra is read only while payInfo is still null, so a value assigned before this
        // method runs is kept.
        if (payInfo == null) {
            payInfo = (PayInfo) getIntent().getSerializableExtra("PayInfo");
        }
        initialized = false;
        payEnded = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public final PayInfo getPayInfo() {
        return payInfo;
    }

    public final void notifyPayEnd(int resultCode) {
        TraceLogger.warn("BaseActivity", "[notifyPayEnd] ");
        // A result is sent only when there is no PayInfo or its payId is non-zero. In every case
        // payEnded is set and the activity finishes.
        if (payInfo == null || payInfo.getPayId() != 0) {
            PayResult payResult = new PayResult();
            payResult.setResultCode(resultCode);
            Intent intent = new Intent(this, AtetPayService.class);
            if (payInfo != null) {
                payResult.setAppId(payInfo.getAppid());
                payResult.setWaresId(payInfo.getWaresid());
                payResult.setExorderno(payInfo.getExorderno());
                // The payId travels as a separate extra next to the signed result, so the service
                // can match the result to the payment.
                intent.putExtra("PayId", payInfo.getPayId());
            }
            String resultText = JsonUtils.toJson(payResult);
            // Non-empty JSON is sent as "content=<json>&sign=<signature>". Empty JSON is passed on
            // unsigned, just as it is.
            if (!TextUtils.isEmpty(resultText)) {
                resultText = "content=" + resultText + "&sign=" + RsaSignUtil.sign(resultText, "YOUR_RSA_PRIVATE_KEY");
            }
            intent.putExtra("PayResult", resultText);
            startService(intent);
        }
        payEnded = true;
        finish();
    }
}
