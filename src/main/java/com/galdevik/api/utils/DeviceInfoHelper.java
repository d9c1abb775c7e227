/*
 * Reaches device-identity helpers that live in the host application rather than in this library.
 * Each reflective method builds the class name from the application package name, looks up a
 * public method by exact parameter types and invokes it. Any failure on that path, such as the
 * class or method not existing, is printed and turned into null or false. getCachedAtetId instead
 * reads a stored value from private preferences.
 */
package com.galdevik.api.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

// Calls into the host app's <package>.utils.DeviceInfoUtil via reflection.
public final class DeviceInfoHelper {

	@SuppressWarnings("unchecked")
	public static String getProductId(Context context, ContentResolver cr) {
		String productIdString = null;
		try {
			String appString = context.getApplicationContext().getPackageName();
			Class deviceInfoUtil = Class.forName(appString
					+ ".utils.DeviceInfoUtil");
			Method method;
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Context.class;
			parameterTypes[1] = ContentResolver.class;
			method = deviceInfoUtil.getMethod("getProductId", parameterTypes);
			// Method.invoke ignores the receiver for a static method, so passing the Class object
			// works; an instance method would throw here and the result would be null.
			productIdString = (String) method.invoke(deviceInfoUtil, context, cr);
		} catch (Exception e) {
			productIdString = null;
			e.printStackTrace();
		}
		return productIdString;
	}
	
	public static String getCachedAtetId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("deviceInfo",
				Context.MODE_PRIVATE);
		// The fallback "1" is returned whenever nothing has been stored under this key, so it
		// cannot be told apart from a stored "1".
		return sp.getString("DEVICE_ATET_ID", "1");
	}

	@SuppressWarnings("unchecked")
	public static boolean isAtetIdFetched(Context context) {
		Boolean fetched;
		try {
			String appString = context.getApplicationContext().getPackageName();
			Class deviceInfoUtil = Class.forName(appString
					+ ".utils.DeviceInfoUtil");
			Method method;
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = Context.class;
			method = deviceInfoUtil.getMethod("fetchAtetId", parameterTypes);
			fetched = (Boolean) method.invoke(deviceInfoUtil, context);
		} catch (Exception e) {
			fetched = null;
			e.printStackTrace();
		}
		// A null returned by the call and any exception both map to false.
		if (fetched == null) {
			return false;
		}
		return fetched;
	}

	@SuppressWarnings("unchecked")
	public static String getDeviceCode(Context context, ContentResolver cr) {
		String deviceCode = null;
	      try {
	           String appString = context.getApplicationContext().getPackageName();
	           Class deviceInfoUtil = Class.forName(appString + ".utils.DeviceInfoUtil");
	           Method method;
	           Class<?>[] parameterTypes = new Class[1];
	           parameterTypes[0] = ContentResolver.class;
	           method = deviceInfoUtil.getMethod("getDeviceCode", parameterTypes);
	           deviceCode = (String) method.invoke(deviceInfoUtil, cr);
	      } catch (Exception e) {
	           e.printStackTrace();
	      }
	      return deviceCode;
	}
}
