/*
 * Mirrors log calls to logcat and, when possible, appends them to a text file on external storage.
 * The static block sets PayLogSwitch.enabled in debug mode, depending on the trace directory, and
 * prepares the file. Every public method checks that switch, and writeToFile also needs logFile to
 * be non-null.
 */
package com.galdevik.api.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.galdevik.api.app.Configuration;
import com.galdevik.api.pay.ui.phone.common.PayLogSwitch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TraceLogger {

	private static java.io.File logFile;
	private static final String dir_sd;
	private static final String LogTrace_File;

	static {
		// tempDir lets the final field dir_sd be assigned exactly once after the try; assigning it
		// in both the try and the catch would not compile.
		String tempDir = null;
		if (Configuration.getDebugMode()) {
			try {
				tempDir = Environment.getExternalStorageDirectory().getPath()
						+ "/sxhl/logtrace/";
			} catch (Exception ex) {
			}
			dir_sd = tempDir;
			LogTrace_File = "ATET_PAY.txt";

			// logging is switched on only when the trace directory exists
			if (dir_sd != null) {
				java.io.File dir = new java.io.File(dir_sd);

				if (!dir.exists()) {

					PayLogSwitch.enabled = false;

				} else {
					PayLogSwitch.enabled = true;
					logFile = new java.io.File(dir, LogTrace_File);
					if (!logFile.exists()) {
						try {
							logFile.createNewFile();
						} catch (IOException e) {
							// Logging then still reaches logcat, but the file is skipped.
							logFile = null;
						}
					}
				}
			}
		} else {
			// Outside debug mode the switch keeps whatever value it has elsewhere, and logFile
			// stays null, so enabled logging reaches logcat only.
			dir_sd = null;
			LogTrace_File = null;
		}
	}

	public static void warn(String tag, String msg) {
		if (PayLogSwitch.enabled) {
			Log.w(tag, msg);
			writeToFile(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (PayLogSwitch.enabled) {
			Log.d(tag, msg);
			writeToFile(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (PayLogSwitch.enabled) {
			Log.i(tag, msg);
			writeToFile(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (PayLogSwitch.enabled) {
			Log.e(tag, msg, null);
			writeToFile(tag, msg);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static void writeToFile(String tag, String msg) {
		if (logFile == null) {
			return;
		}
		try {
			// The file is reopened in append mode on every call. Each entry is one line: a
			// yyyy-MM-dd HH:mm:ss timestamp, the tag in brackets when not null, then the message.
			BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strDate = sdf.format(new Date());

			StringBuffer sb = new StringBuffer();
			sb.append(strDate).append("\t\t");
			if (tag != null) {
				sb.append("[" + tag + "]").append(" \t");
			}
			sb.append(msg).append("\n");
			bw.append(sb);
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
