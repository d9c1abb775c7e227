/*
 * Shows short toasts from text or a string resource, logging each text request first even when the
 * text is empty.
 */
package com.galdevik.api.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {

	public static void showToast(Context context, String toastString) {
		TraceLogger.info("GeneralTool", "[showToast] msg:" + toastString);
		if (!TextUtils.isEmpty(toastString)) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, toastString, 0).show();
		}
	}

	public static void showToast(Context context, int toastResourId) {
		if (toastResourId > 0) {
			showToast(context, context.getString(toastResourId));
		}
	}

}
