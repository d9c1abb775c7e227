package com.galdevik.api.pay.core.callback;

import com.galdevik.api.entity.QMoneyVerifyCardNumResp;

/**
 * 支付结束通知
 *
 */
public abstract class PayCallback extends BaseCallback {
	/**
	 * 支付的主体流程启动。
	 *
	 * @see #onEnd()
	 */
	public abstract void onBegin();

	/**
	 * 支付的主体流程完成。
	 *
	 * @see #onBegin()
	 * @see #onPayFinished(int, java.lang.String, java.lang.String, String)
	 */
	public abstract void onEnd();

	/**
	 * 支付结束通知
	 *
	 * @param resultCode         结果码
	 * @param resultDesc         结果描述
	 * @param description        对描述进行补充
	 * @param extraErrorDesc     附加的报错信息
	 */
	public abstract void onPayFinished(int resultCode, String resultDesc, String description, String extraErrorDesc);

	/**
	 * 银行卡验证时的通知
	 *
	 * @param step         验证步骤
	 * @param errorCode         错误码
	 * @param resp     验证的返回响应
	 * @param isInputData     标示是否需要用户输入验证数据
	 */
	public abstract void onCardVerified(int step, String errorCode, QMoneyVerifyCardNumResp resp, boolean isInputData);
}
