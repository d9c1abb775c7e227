package com.galdevik.api.pay.core.callback;

/**
 * 回调基类，提供通用的基础回调方法。
 *
 */
public abstract class BaseCallback {
	/**
	 * 状态信息通知
	 * @param stateUpperCode 状态码
	 * @param isEnd 是否结束
	 */
	public void onStateChanged(int stateUpperCode,boolean isEnd) {}
}
