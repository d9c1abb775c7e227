/*
 * Stores, reads and clears three string values and two int values, each under its own key in the
 * private "config" preferences file. Each setter takes a fresh editor and commits synchronously.
 * Each getter returns null or 0 when nothing is stored.
 */
package com.galdevik.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PaymentPrefs {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context context;

	private String prefsName = "config";

	public PaymentPrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// An editor is made here so the clear methods work before any setter has run; they reuse
		// whichever editor was assigned last.
		editor = prefs.edit();
	}

	public void setUnicomPhone(String phone) {
		editor = prefs.edit();
		editor.putString("Unicom_PHONE", phone);
		editor.commit();
	}

	public String getUnicomPhone() {
		return prefs.getString("Unicom_PHONE", null);
	}

	public void clearUnicomPhone() {
		// commit returns false if the write fails, and these methods drop that result.
		editor.remove("Unicom_PHONE").commit();
	}

	public void setUnicomUser(int user) {
		editor = prefs.edit();
		editor.putInt("Unicom_USER", user);
		editor.commit();
	}

	public int getUnicomUser() {
		return prefs.getInt("Unicom_USER", 0);
	}

	public void clearUnicomUser() {
		editor.remove("Unicom_USER").commit();
	}

	public void setQmoneyBankCard(String phone) {
		editor = prefs.edit();
		editor.putString("QMONEY_BANK_CARD", phone);
		editor.commit();
	}

	public String getQmoneyBankCard() {
		return prefs.getString("QMONEY_BANK_CARD", null);
	}

	public void clearQmoneyBankCard() {
		editor.remove("QMONEY_BANK_CARD").commit();
	}

	public void setQmoneyBankUser(int user) {
		editor = prefs.edit();
		editor.putInt("QMONEY_BANK_USER", user);
		editor.commit();
	}

	public int getQmoneyBankUser() {
		return prefs.getInt("QMONEY_BANK_USER", 0);
	}

	public void clearQmoneyBankUser() {
		editor.remove("QMONEY_BANK_USER").commit();
	}

	public void setQmoneyShortCard(String phone) {
		editor = prefs.edit();
		editor.putString("QMONEY_SHORT_CARD", phone);
		editor.commit();
	}

	public String getQmoneyShortCard() {
		return prefs.getString("QMONEY_SHORT_CARD", null);
	}

	public void clearQmoneyShortCard() {
		editor.remove("QMONEY_SHORT_CARD").commit();
	}

}
