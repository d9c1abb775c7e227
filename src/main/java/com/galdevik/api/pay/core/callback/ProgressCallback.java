package com.galdevik.api.pay.core.callback;

/**
 * 耗时操作执行进度通知
 *
 */
public abstract class ProgressCallback extends BaseCallback {
	/**
	 * 操作开始通知。
	 *
	 * @see #onFinish()
	 */
	public abstract void onStart();

	/**
	 * 操作完成通知。
	 *
	 * @see #onStart()
	 */
	public abstract void onFinish();

	/**
	 * 操作执行的进度。
	 *
	 * @param currentProgress
	 *            当前进度
	 */
	public abstract void onProgress(int currentProgress);
}
