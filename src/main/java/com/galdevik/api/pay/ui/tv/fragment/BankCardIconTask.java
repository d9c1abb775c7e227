/*
 * Background task that loads the launcher icon of the package named in the fragment's payInfo and
 * then shows it in the given ImageView and hands it to the main activity. doTaskInBackground wraps
 * the icon in a StateHolder, and onSuccess casts its argument back to that holder type.
 */
package com.galdevik.api.pay.ui.tv.fragment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galdevik.api.utils.AppIconLoader;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.cache.StateHolder;

final class BankCardIconTask extends NetCallback {
    private final ImageView productIcon;

	final BankCardPayFragment fragment;
    
    BankCardIconTask(BankCardPayFragment fragment, ImageView iconView) {
		this.fragment = fragment;
		this.productIcon = iconView;
	}

    @Override
	public final StateHolder doTaskInBackground() {
        TraceLogger.info("BankCardPayFragment", "[doTaskInBackground] ");
    	StateHolder<Drawable> holder = new StateHolder();
        holder.setValue(AppIconLoader.getAppIcon(fragment.context, fragment.payInfo.getPackageName()));
        holder.reset();
        return holder;
    }

    @Override
    public final void onSuccess(Object object) {
        StateHolder<Drawable> holder = (StateHolder<Drawable>) object;
        TraceLogger.info("BankCardPayFragment", "[onSuccess] response:" + holder);
        // A null holder or a null icon leaves both the activity and the ImageView untouched.
        if (holder != null) {
            Drawable drawable = holder.getValue();
            if (drawable != null) {
            	// Storing the drawable on the activity lets other tabs reuse it, as
            	// UnicomPayFragment reads it back with getDrawable.
            	fragment.mainActivity.setDrawable(drawable);
            	productIcon.setImageDrawable(drawable);
            }
        }
    }
}
