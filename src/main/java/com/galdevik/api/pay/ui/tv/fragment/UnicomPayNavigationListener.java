/*
 * On cancel, switches the hosting MainActivity to tab 2. The fragment's context must be a
 * MainActivity, or the cast throws ClassCastException.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import com.galdevik.api.pay.ui.tv.activity.MainActivity;
import com.galdevik.api.pay.ui.tv.customview.CancelListener;

final class UnicomPayNavigationListener implements CancelListener {

	final UnicomPayFragment fragment;
	
	UnicomPayNavigationListener(UnicomPayFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 取消后切换标签页
	 */
	@Override
	public final void onCancel() {
		((MainActivity) fragment.context).selectTab(2);
	}
}
