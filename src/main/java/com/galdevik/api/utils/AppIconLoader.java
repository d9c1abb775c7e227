/*
 * Resolves an installed package's ApplicationInfo through PackageManager and loads its icon
 * drawable.
 */
package com.galdevik.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

public final class AppIconLoader {
	public static Drawable getAppIcon(Context context, String packageName) {
		PackageManager packageManager;
		try {
			packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					packageName, 0);
			// loadIcon needs the same PackageManager to resolve the icon resource; an unknown
			// package name ends in the catch and yields null.
			return applicationInfo.loadIcon(packageManager);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
