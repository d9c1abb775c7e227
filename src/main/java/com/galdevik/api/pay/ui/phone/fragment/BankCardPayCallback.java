/*
 * Receives bank card payment events and drives BankCardPayFragment through them. A verified card
 * switches the form to the details step, a finished pay request stores the captcha token and id
 * and builds a confirm dialog whose listener routes back through this callback, and state changes
 * report the result. Each result handler calls resetBusy before checking its code.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;

import com.galdevik.api.R;
import com.galdevik.api.entity.QMoneyVerifyCardNumResp;
import com.galdevik.api.pay.core.callback.PayCallback;
import com.galdevik.api.pay.ui.phone.dialog.BankCardConfirmDialog;

final class BankCardPayCallback extends PayCallback {
	 final BankCardPayFragment fragment;
	    
	    BankCardPayCallback(BankCardPayFragment fragment) {
	    	this.fragment = fragment;
	    }
	    
	    @Override
	    public void onBegin() {
	       
	    }

	    @Override
	    public void onEnd() {
	        // Drops the captcha from any earlier round and marks it expired, so a submit asks for a new one.
	        fragment.cardToken = null;
	        fragment.captchaId = null;
	        
	        fragment.markCaptchaExpired();
	    }
    
	    @Override
	    public  void onPayFinished(int resultCode, String message, String captchaToken, String captchaId) {
	    	fragment.resetBusy();
	        // On success the token and id are kept for the verify step. In the dialog, submit
	        // calls doBindAndPay and cancel requests a new captcha.
	        if (resultCode == 0) {
	        	fragment.cardToken = captchaToken;
	        	fragment.captchaId = captchaId;
	        	
	             final BankCardConfirmDialog confirmDialog = new BankCardConfirmDialog(fragment.getActivity());
	             confirmDialog.setMessage(message);
	             
	             // The listener is given this callback, not the fragment, and reaches the fragment
	             // through the callback's field.
	             confirmDialog.setCallback(new BankCardVerifyListener(this));
	        }
	    }

	    @Override
	    public void onCardVerified(int resultCode,String cardNo, QMoneyVerifyCardNumResp verifyResult, boolean creditMode) {
	    	fragment.resetBusy();
	        // A nonzero code leaves the form on the card number step.
	        if (resultCode == 0) {
	        	fragment.cardNo.setVisibility(View.GONE);
	        	fragment.addBankLayout.setVisibility(View.VISIBLE);
	        	
	        	fragment.isCredit = creditMode;
	            // The focus order after the ID field goes to the credit fields for a credit card
	            // and skips straight to the phone field otherwise.
	            if (creditMode) { // 此卡为信用卡
	            	fragment.creditLayout.setVisibility(View.VISIBLE);
	            	fragment.idEdit.setNextFocusDownId(R.id.bankcard_fragment_et_life);
	            } else {
	            	fragment.creditLayout.setVisibility(View.GONE);
	            	fragment.idEdit.setNextFocusDownId(R.id.bankcard_fragment_et_phone);
	            }
	            // Tag 2 marks the button as past verification; BankCardTipClickListener sets it
	            // back to 1.
	            fragment.btnFastPay.setTag(2);
	            fragment.cardNoStr = cardNo;
	            
	            fragment.showBankName(verifyResult.getIssuer());
	        }
	    }

	    @Override
	    public void onStateChanged(int resultCode, boolean needCloseWaiting) {
	    	fragment.resetBusy();
	    	
	    	// Same mapping as in AliPayCallback: 0 gives 1001, 2 gives nothing, other codes give
	    	// 1002 only with needCloseWaiting.
	    	if (resultCode == 0) {
	    	    fragment.notifyPayResult(1001);
	    		
	        } else  if (resultCode != 2 && needCloseWaiting) {
	        	fragment.notifyPayResult(1002);
	        }
	    }
	}
