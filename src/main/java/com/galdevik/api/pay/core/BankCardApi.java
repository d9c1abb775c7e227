/*
 * Sends bank card payment requests to the payment platform and reports their outcome to the
 * holder's listener, which is cast to PayCallback. Each request is built as an entity, signed into
 * JSON with the app key and queued on the shared request queue, and a task class handles each
 * reply. There are three flows: verifyCardNum checks a card number, payByShortCard pays with an
 * already bound card, and requestCaptcha followed by bindCardAndPay binds a new card and pays. The
 * paying flows first obtain an order number, from the server unless the order was scanned from a
 * QR code, and fill the common order fields through buildOrderParams.
 */
package com.galdevik.api.pay.core;

import android.content.Context;
import android.text.TextUtils;

import com.galdevik.api.R;
import com.galdevik.api.entity.BindBankCardInfo;
import com.galdevik.api.entity.PayHolder;
import com.galdevik.api.entity.PayInfo;
import com.galdevik.api.entity.QMoneyBindAndPayReq;
import com.galdevik.api.entity.QMoneyBindAndPayResp;
import com.galdevik.api.entity.QMoneyGetCaptchaReq;
import com.galdevik.api.entity.QMoneyGetCaptchaResp;
import com.galdevik.api.entity.QMoneyOrderReq;
import com.galdevik.api.entity.QMoneyPayReq;
import com.galdevik.api.entity.QMoneyPayResp;
import com.galdevik.api.entity.QMoneyVerifyCardNumReq;
import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.callback.MessageCallback;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.LoadingDialogManager;
import com.galdevik.api.utils.PaymentPrefs;
import com.galdevik.api.utils.ToastUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.cache.RequestQueueHolder;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.error.NetError;
import com.galdevik.api.utils.netroid.request.ObjectPostRequest;

/**
 * 银行卡（快钱）支付：卡号校验、短信验证码、绑卡支付与已绑卡支付。
 * 结果经 holder 的 PayCallback 通知。
 */
public final class BankCardApi {

    //<editor-fold desc="Bound Card">
    /**
     * The stored bank card binding; the caller compares its user id with the payer's.
     */
    public static BindBankCardInfo getBindBankCardInfo(Context context) {
        // Each call reads the three stored values afresh into a new object.
        PaymentPrefs paymentPrefs = new PaymentPrefs(context);
        BindBankCardInfo info = new BindBankCardInfo();
        info.setUserId(paymentPrefs.getQmoneyBankUser());
        info.setCardNo(paymentPrefs.getQmoneyBankCard());
        info.setShortCardNo(paymentPrefs.getQmoneyShortCard());
        return info;
    }
    //</editor-fold>

    //<editor-fold desc="Verify Card Number">
    public static void verifyCardNum(PayHolder holder, String cardNo) {
        // Without a network nothing is sent, and the listener gets onCardVerified with state 1, no
        // response and not credit.
        if (!PayHelper.checkNetwork(holder.getContext())) {
            PayCallback listener = (PayCallback) holder.getChannelPayListener();
            if (listener != null) {
                listener.onCardVerified(1, cardNo, null, false);
            }
            return;
        }

        TraceLogger.info("BankCardPayHelper", "[verifyCardNumRequest] ");

        String url = "http://pay.vendor.example:25000/payplatform/qmoneyVerifyCardNum.do";
        QMoneyVerifyCardNumReq params = new QMoneyVerifyCardNumReq();
        params.setAppId(holder.getPayInfo().getAppid());
        params.setCardNo(cardNo);
        // Only the app id and card number are sent, signed with the app key, which is also set on
        // the request.
        String postData = JsonUtils.toSignedJson(params, holder.getPayInfo().getAppkey());

        ObjectPostRequest request = new ObjectPostRequest<>(
                url, postData, QMoneyVerifyCardNumResp.class, new CardNumVerifyTask(holder, cardNo));
        request.setAppKey(holder.getPayInfo().getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }

    /**
     * Reply to the card number check: onCardVerified(state, cardNo, resp, isCredit).
     */
    static final class CardNumVerifyTask extends NetCallback {

        private final PayHolder payHolder;
        private final String cardNo;
        /**
         * This stays 1 unless onSuccess sees code 0. onFinish reports whatever these three fields
         * hold at that point.
         */
        int state = 1;
        /**
         * This is the toast text; success never sets it.
         */
        String message;
        /**
         * This is set only on code 0, so a failure reports a null response and not credit.
         */
        QMoneyVerifyCardNumResp resp;

        CardNumVerifyTask(PayHolder holder, String cardNo) {
            this.payHolder = holder;
            this.cardNo = cardNo;
        }

        @Override
        public final void onStart() {
            super.onStart();

            // A dialog that is already showing is reused rather than stacked.
            if (!LoadingDialogManager.getInstance().isShowing()) {
                LoadingDialogManager.getInstance().showDialog(payHolder.getContext(),
                        PayHelper.getString(payHolder, R.string.pay_dialog_paying));
            }
        }

        @Override
        public final void onError(NetError error) {
            super.onError(error);

            error.printStackTrace();
            // A network failure leaves state 1 and shows this message.
            message = PayHelper.getErrorMessage(payHolder.getContext(), error);
        }

        @Override
        public final void onFinish() {
            super.onFinish();

            // The dialog is closed before the listener is told the result.
            ToastUtils.showToast(payHolder.getContext(), message);
            LoadingDialogManager.getInstance().dismissAll();

            PayCallback listener = (PayCallback) payHolder.getChannelPayListener();
            if (listener != null) {
                // cardType 1: credit card, which also asks for the valid date and CVV2
                listener.onCardVerified(state, cardNo, resp, resp != null && resp.getCardType() == 1);
            }
        }

        @Override
        public final void onSuccess(Object data) {
            QMoneyVerifyCardNumResp response = (QMoneyVerifyCardNumResp) data;

            TraceLogger.info("BankCardPayHelper", "[onSuccess] verifyCardNum code:" + response.getCode());

            // Example: code 4 leaves state 1 with the signature failure message, and any other
            // non-zero code shows the server's desc.
            switch (response.getCode()) {
                case 0:
                    state = 0;
                    resp = response;
                    break;

                case 4:
                    message = PayHelper.getString(payHolder, R.string.pay_request_verify_sign_fail);
                    break;

                default:
                    message = response.getDesc();
                    break;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Pay By Bound Card">
    public static void payByShortCard(final PayHolder holder, final String shortCardNo) {
        // No network means state 1 with keepLoading false, and nothing is requested.
        if (!PayHelper.checkNetwork(holder.getContext())) {
            notifyPayResult(holder, 1, false);
            return;
        }

        if (!PayHelper.isQRCodeScanPay(holder)) {
            PayHelper.requestOrderNo(holder, new MessageCallback() {
                @Override
                public void onErrorDetail(int errCode, String errMsg, String detail) {
                    super.onErrorDetail(errCode, errMsg, detail);

                    // Code 0 carries the order number in detail. Every other code is reported as
                    // state 1, whatever errCode the server gave.
                    if (errCode == 0) {
                        requestShortCardPay(holder, shortCardNo, detail);
                    } else {
                        notifyPayResult(holder, 1, false);
                    }
                }
            });
        } else {
            // A scanned order uses its stored server order number and skips the order request.
            requestShortCardPay(holder, shortCardNo, holder.getPayInfo().getServerOrderno());
        }
    }

    static void requestShortCardPay(PayHolder holder, String shortCardNo, String orderNo) {
        TraceLogger.info("BankCardPayHelper", "[payRequest] ");

        PayInfo payInfo = holder.getPayInfo();
        String url = "http://pay.vendor.example:25000/payplatform/qmoneyPay.do";
        QMoneyPayReq params = new QMoneyPayReq();
        // The common order fields go in first; the short card number is the only field added for
        // this request.
        buildOrderParams(params, payInfo, orderNo);
        params.setShortCardNo(shortCardNo);
        String postData = JsonUtils.toSignedJson(params, payInfo.getAppkey());

        ObjectPostRequest request = new ObjectPostRequest<>(
                url, postData, QMoneyPayResp.class, new BankCardPayTask(holder, orderNo));
        request.setAppKey(payInfo.getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }
    //</editor-fold>

    //<editor-fold desc="Bind Card Captcha">
    /**
     * The SMS captcha for binding the card and paying. The bank checks the card details together
     * with the captcha in bindCardAndPay; here only the phone number is checked.
     */
    public static void requestCaptcha(PayHolder holder, String cardNo, String validDate, String cvv2,
            String name, String idNo, String phone, boolean isCredit) {
        // A bad phone number or no network ends with state 1 before onBegin, so the listener sees
        // no begin for this attempt. The phone is checked first, and the network only when the
        // phone passes.
        if (!UnicomPayHelper.checkPhoneNumber(holder.getContext(), phone)
                || !PayHelper.checkNetwork(holder.getContext())) {
            notifyPayResult(holder, 1, false);
            return;
        }

        TraceLogger.info("BankCardPayHelper", "[getCaptchaRequest] credit:" + isCredit);

        PayCallback listener = (PayCallback) holder.getChannelPayListener();
        if (listener != null) {
            // onBegin fires once the checks pass, before any order number or captcha is requested.
            listener.onBegin();
        }

        if (!PayHelper.isQRCodeScanPay(holder)) {
            PayHelper.requestOrderNo(holder, new CardVerifyCallback(holder, phone));
        } else {
            // A scanned order goes straight to the captcha request with its stored order number.
            startBindPay(holder, holder.getPayInfo().getServerOrderno(), phone);
        }
    }

    public static void startBindPay(PayHolder holder, String orderNo, String phone) {
        TraceLogger.info("BankCardPayHelper", "[getCaptchaRequest] orderNo:" + orderNo);

        PayInfo payInfo = holder.getPayInfo();
        String url = "http://pay.vendor.example:25000/payplatform/qmoneyGetCaptcha.do";
        QMoneyGetCaptchaReq params = new QMoneyGetCaptchaReq();
        // This carries the same order fields as the payment requests, plus the phone number.
        buildOrderParams(params, payInfo, orderNo);
        params.setPhone(phone);
        String postData = JsonUtils.toSignedJson(params, payInfo.getAppkey());

        ObjectPostRequest request = new ObjectPostRequest<>(url, postData, QMoneyGetCaptchaResp.class,
                new BankCardCaptchaTask(holder, (PayCallback) holder.getChannelPayListener(), phone, orderNo));
        request.setAppKey(payInfo.getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }
    //</editor-fold>

    //<editor-fold desc="Bind Card And Pay">
    /**
     * Binds the card and pays the order of the captcha step; the card details travel to the
     * request as the detail of CardBindCallback.
     */
    public static void bindCardAndPay(PayHolder holder, String cardNo, String validDate, String cvv2,
            String name, String idNo, String phone, boolean isCredit,
            String orderNo, String captcha, String token) {
        PayInfo payInfo = holder.getPayInfo();
        // The callback is built before the checks, so the failure paths below also report through
        // it. productId comes from PayInfo's device id, just as in buildOrderParams.
        CardBindCallback callback = new CardBindCallback(holder, payInfo.getDeviceId(),
                payInfo.getDeviceCode(), String.valueOf(payInfo.getUserId()), payInfo.getAtetId(),
                payInfo.getChannelId(), orderNo);

        // A null or empty captcha shows a toast and reports code 1 with no detail, and nothing is
        // sent.
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showToast(holder.getContext(), R.string.pay_request_unicom_check_captcha_empty);
            callback.onErrorDetail(1, null, null);
            return;
        }
        if (!PayHelper.checkNetwork(holder.getContext())) {
            callback.onErrorDetail(1, null, null);
            return;
        }

        QMoneyBindAndPayReq card = new QMoneyBindAndPayReq();
        card.setCardNo(cardNo);
        // the date field shows MM/YY, the bank takes MMYY
        card.setValidDate(validDate == null ? null : validDate.replace("/", ""));
        card.setCvv2(cvv2);
        card.setCustomerName(name);
        card.setIdNo(idNo);
        card.setPhone(phone);
        card.setCredit(isCredit);
        card.setCaptcha(captcha);
        card.setToken(token);
        // The remaining card fields are passed on exactly as given. Code 0 with the card part as
        // JSON in detail hands the flow to the callback.
        callback.onErrorDetail(0, null, JsonUtils.toJson(card));
    }

    /**
     * The bind-and-pay request; detail is the JSON of the card part (QMoneyBindAndPayReq).
     */
    static void bindCardAndPay(PayHolder holder, String productId, String deviceCode, String userId,
            String atetId, String channelId, String orderNo, String detail) {
        // When the detail parses to null, the flow ends with state 1 and no request is sent.
        QMoneyBindAndPayReq params = JsonUtils.fromJson(detail, QMoneyBindAndPayReq.class);
        if (params == null) {
            notifyPayResult(holder, 1, false);
            return;
        }

        TraceLogger.info("BankCardPayHelper", "[bindAndPayRequest] ");

        PayInfo payInfo = holder.getPayInfo();
        String url = "http://pay.vendor.example:25000/payplatform/qmoneyBindAndPay.do";
        // The parsed card part becomes the request itself, so the order fields are added to it.
        buildOrderParams(params, payInfo, orderNo);
        // These five values were already set by buildOrderParams from PayInfo. Setting them
        // afterwards makes the arguments win.
        params.setProductId(productId);
        params.setDeviceCode(deviceCode);
        params.setUserId(userId);
        params.setAtetId(atetId);
        params.setChannelId(channelId);
        String postData = JsonUtils.toSignedJson(params, payInfo.getAppkey());

        ObjectPostRequest request = new ObjectPostRequest<>(url, postData, QMoneyBindAndPayResp.class,
                new BankCardBindPayTask(holder, params.getCardNo(), orderNo));
        request.setAppKey(payInfo.getAppkey());
        RequestQueueHolder.getRequestQueue(holder.getContext()).add(request);
    }
    //</editor-fold>

    //<editor-fold desc="Other">
    private static void buildOrderParams(QMoneyOrderReq params, PayInfo payInfo, String orderNo) {
        // This is shared by the short card, captcha and bind-and-pay requests. Mapping as written:
        // PayInfo's device id goes to productId, and its server id goes to deviceId.
        params.setProductId(payInfo.getDeviceId());
        params.setDeviceCode(payInfo.getDeviceCode());
        params.setUserId(String.valueOf(payInfo.getUserId()));
        params.setAtetId(payInfo.getAtetId());
        params.setChannelId(payInfo.getChannelId());
        params.setAppId(payInfo.getAppid());
        params.setOrderNo(orderNo);
        params.setDeviceId(payInfo.getServerId());
        params.setCpId(payInfo.getCpid());
        params.setCpOrderNo(payInfo.getExorderno());
        params.setPayPoint(payInfo.getWaresid());
        params.setCounts(payInfo.getQuantity());
        // amount is price times quantity with no scaling, so 150 and 2 give 300, whereas Alipay's
        // total_fee divides the same product by 100.
        params.setAmount(payInfo.getPrice() * payInfo.getQuantity());
    }

    public static void notifyPayResult(PayHolder holder, int state, boolean keepLoading) {
        // Unlike the Alipay helper, this calls the listener directly on the current thread with no
        // Handler. With no listener, nothing happens.
        if (holder.getChannelPayListener() != null) {
            ((PayCallback) holder.getChannelPayListener()).onStateChanged(state, keepLoading);
        }
    }
    //</editor-fold>

}
