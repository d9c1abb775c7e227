/*
 * Keeps at most one blocking loading dialog on screen through a lazily created singleton.
 * showDialog first calls dismissAll. It then builds a custom dialog with a spinning image when
 * Configuration.platformType is 2, and a dark ProgressDialog otherwise; neither closes on back
 * presses or outside touches. dismissAll and isShowing see only the dialogs this instance last
 * created.
 */
package com.galdevik.api.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevik.api.R;
import com.galdevik.api.app.Configuration;

public final class LoadingDialogManager {
	private static LoadingDialogManager instance;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private Toast toast;
	/**
	 * Message text size in sp for ProgressDialogs shown after it is changed; the custom-layout
	 * branch does not use it.
	 */
	public static int dialogTextSize = 18;

	public static synchronized LoadingDialogManager getInstance() {
		if (instance == null) {
			instance = new LoadingDialogManager();
		}
		return instance;
	}

	public void showDialog(Context context, String message) {
		if (Configuration.platformType == 2) {
			dismissAll();
			View view = LayoutInflater.from(context).inflate(
					R.layout.checkversiondialog, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.image_pro);
			TextView textview = (TextView) view.findViewById(R.id.content);
			textview.setText(message);
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.rotate_anim);
			animation.setInterpolator(new LinearInterpolator());
			imageview.startAnimation(animation);
			alertDialog = (new AlertDialog.Builder(context)).create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();
			// The content view is set after show() because AlertDialog installs its own layout
			// when first shown and would replace a view set earlier.
			alertDialog.getWindow().setContentView(view);
		} else {
			dismissAll();
			progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new CancelDismissListener(this));
			progressDialog.show();
			// The message TextView only exists once show() has built the window, so the size is
			// applied afterward; a layout without android.R.id.message is skipped.
			if (progressDialog != null) {
				TextView textview = (TextView) progressDialog.getWindow().getDecorView()
						.findViewById(android.R.id.message);
				if (textview != null) {
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogTextSize);
				}
			}
		}
	}

	public void dismissAll() {
		try {
			// A failing dismiss, for example when the owning window is gone, is ignored so the
			// other dialog and the toast are still handled. A dialog that exists but is not
			// showing keeps its reference.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		} catch (Exception exception1) {
		}
		if (toast != null) {
			toast.cancel();
		}
	}

	public boolean isShowing() {
		if ((progressDialog != null && progressDialog.isShowing())
				|| (alertDialog != null && alertDialog.isShowing())) {
			return true;
		}
		return false;
	}

}
