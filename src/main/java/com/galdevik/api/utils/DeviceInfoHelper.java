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
			Class mysecretClass = Class.forName(appString
					+ ".utils.DeviceInfoUtil");
			Method method;
			Class<?>[] types1 = new Class[2];
			types1[0] = Class.forName("android.content.Context");
			types1[1] = Class.forName("android.content.ContentResolver");
			method = mysecretClass.getMethod("getProductId", types1);
			productIdString = (String) method.invoke(mysecretClass, context, cr);
		} catch (Exception e) {
			productIdString = null;
			e.printStackTrace();
		}
		return productIdString;
	}
	
	public static String getCachedAtetId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("deviceInfo",
				Context.MODE_PRIVATE);
		return sp.getString("DEVICE_ATET_ID", "1");
	}

	@SuppressWarnings("unchecked")
	public static boolean isAtetIdFetched(Context context) {
		Boolean fetched;
		try {
			String appString = context.getApplicationContext().getPackageName();
			Class mysecretClass = Class.forName(appString
					+ ".utils.DeviceInfoUtil");
			Method method;
			Class<?>[] types1 = new Class[1];
			types1[0] = Class.forName("android.content.Context");
			method = mysecretClass.getMethod("fetchAtetId", types1);
			fetched = (Boolean) method.invoke(mysecretClass, context);
		} catch (Exception e) {
			fetched = null;
			e.printStackTrace();
		}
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
	           Class mysecretClass = Class.forName(appString + ".utils.DeviceInfoUtil");
	           Method method;
	           Class<?>[] types1 = new Class[1];
	           types1[0] = Class.forName("android.content.ContentResolver");
	           method = mysecretClass.getMethod("getDeviceCode", types1);
	           deviceCode = (String) method.invoke(mysecretClass, cr);
	      } catch (Exception e) {
	           e.printStackTrace();
	      }
	      return deviceCode;
	}
}
