/*
 * Key handler for CommonDialog's AlertDialog: the A button clicks the focused view and the B
 * button dismisses the dialog, with KeyCodeUtil deciding which key codes count as each.
 */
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

  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
  {
    Dialog dialog = (Dialog) dialogInterface;
    View focused = dialog.getCurrentFocus();
    // With nothing focused there is no view to click, so the key goes to default handling.
    if (focused == null)
      return false;
    if (KeyCodeUtil.isButtonA(keyCode)){
    	focused.performClick();
        return true;
    }
    
    if (event.getAction() == KeyEvent.ACTION_DOWN){
    	if (KeyCodeUtil.isButtonB(keyCode)){
            // Dismissal happens on key down and only while the dialog is showing; otherwise the
            // key is not consumed.
            if ((this.commonDialog.dialog != null) && (dialog != null) && (dialog.isShowing())){
            	dialog.dismiss();
                return true;
            }
            return false;
    	}
    }
    
    if (event.getAction() == KeyEvent.ACTION_UP){
    	if(KeyCodeUtil.isBackKey(keyCode)){
            if ((this.commonDialog.dialog != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (dialog != null) && (dialog.isShowing())){
            	dialog.dismiss();
                return true;
            }
    	}
    }

    return false;
    
    
  }
}
