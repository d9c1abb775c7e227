/*
 * Passes payment state changes from the pay core to AliPayFragment, supplying its handler and
 * calling resetBusy on every change.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.os.Handler;

import com.galdevik.api.pay.core.callback.HandlerProvider;

final class AliPayCallback extends HandlerProvider {

    final AliPayFragment fragment;

    AliPayCallback(AliPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Handler getHandler() {
        return fragment.handler;
    }

    @Override
    public final void onStateChanged(int resultCode, boolean needCloseWaiting) {
    	fragment.resetBusy();
        
        // Code 0 reports 1001; other codes except 2 report 1002 only if needCloseWaiting is true,
        // so code 3 with false reports nothing.
        if (resultCode == 0) {
        	fragment.notifyPayResult(1001);
            
        } else if (resultCode != 2 && needCloseWaiting) {
        	
        	fragment.notifyPayResult(1002);
        }
    }
}
