package com.galdevik.api.pay.core.callback;

/**
 * 简单消息通告
 *
 */
public abstract class MessageCallback {
	/**
	 * 错误通告
	 *
	 * @param errorCode
	 * @param errorDesc
	 * @param extraErrorDesc 对描述进行补充的附加报错信息
	 */
	public void onErrorDetail(int errorCode, String errorDesc, String extraErrorDesc) {}
	/**
	 * 错误通告
	 *
	 * @param errorCode
	 * @param errorDesc
	 */
	public void onError(int errorCode, String errorDesc) {}
	/**
	 * 成功的回调
	 */
	public void onDone() {}
}
