/*
 * Progress callback for UnicomPayFragment's payment that acts only on state changes.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import com.galdevik.api.pay.core.callback.ProgressCallback;

final class UnicomPayCallback extends ProgressCallback {
   final UnicomPayFragment  fragment;
   
   UnicomPayCallback(UnicomPayFragment f){
	 fragment=f;  
   }
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStateChanged(int resultCode, boolean needCloseWaiting) {
    	// Cleared for every code, so another pay tap is accepted; 0 reports 1001, other codes
    	// except 2 report 1002 only with needCloseWaiting.
    	fragment.paying = 0;
        if (resultCode == 0) {
        	fragment.activity.notifyPayEnd(1001);
           
        } else if (resultCode != 2 && needCloseWaiting) {
        	fragment.activity.notifyPayEnd(1002);

        }
    }
}
