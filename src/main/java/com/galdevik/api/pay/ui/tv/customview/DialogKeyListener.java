package com.galdevik.api.pay.ui.tv.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.galdevik.api.utils.KeyCodeUtil;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
  final CommonDialog commonDialog;

  DialogKeyListener(CommonDialog commonDialog)
  {
    this.commonDialog = commonDialog;
  }

  public final boolean onKey(DialogInterface dialog, int key_code, KeyEvent key_event)
  {
    // Without a focused view no key is handled.
    View localView = ((Dialog)dialog).getCurrentFocus();
    if (localView == null)
      return false;
    // Button A clicks the focused view without checking the action.
    if (KeyCodeUtil.isButtonA(key_code)){
    	localView.performClick();
        return true;
    }
    
    if (key_event.getAction() == KeyEvent.ACTION_DOWN){
    	// Button B dismisses a showing dialog on key down and consumes the key.
    	if (KeyCodeUtil.isButtonB(key_code)){
    		Dialog localDialog = (Dialog)dialog;
            if ((this.commonDialog.dialog != null) && (localDialog != null) && (localDialog.isShowing())){
            	((Dialog)dialog).dismiss();
                return true;
            }
            return false;
    	}
    }
    
    if (key_event.getAction() == KeyEvent.ACTION_UP){
    	if(KeyCodeUtil.isBackKey(key_code)){
    		Dialog localDialog = (Dialog)dialog;
            if ((this.commonDialog.dialog != null) && (key_event.getAction() == KeyEvent.ACTION_DOWN) && (localDialog != null) && (localDialog.isShowing())){
            	((Dialog)dialog).dismiss();
                return true;
            }
    	}
    }

    return false;
    
    
  }
}
