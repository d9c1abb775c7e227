package com.galdevik.api.pay.ui.phone.QRtools.activity.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the context's package, so the scanner does not depend on the
 * host app's R class. Returns 0 when no resource has that name.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getRawId(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
