package com.galdevik.api.pay.core.callback;

import android.os.Handler;

/**
 * 提供回调所用Handler的回调基类。
 *
 */
public abstract class HandlerProvider extends BaseCallback {
	/**
	 * @return 回调所用的Handler
	 */
	public abstract Handler getHandler();
}
