/*
 * Rewrites a DateEditText's text as it changes into a month from 01 to 12 followed by a slash.
 * beforeTextChanged and onTextChanged record the length before and after each edit, which
 * afterTextChanged compares to tell typing from deleting.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

final class DateTextWatcher
  implements TextWatcher
{
  private Editable editable = null;
  private StringBuffer buffer = new StringBuffer();
  private int cursorPos = 0;
  private int selectionEnd = 0;
  private int beforeLength = 0;
  private int afterLength = 0;
  private int typedLength = 0;
  boolean slashInserted;
  final DateEditText editText;

  DateTextWatcher(DateEditText editText)
  {
    this.editText = editText;
  }

  public final void afterTextChanged(Editable editable)
  {

	    // Snapshot taken at entry; the checks below read it even after the Editable is edited in
	    // this call.
	    buffer.delete(0, buffer.length());
	    buffer.append(editable);
	    Log.e("PayDebug", "startCount "+afterLength+"beforeCount"+beforeLength);
	    
	    // A first digit above 1 cannot start a month, so "3" is removed while "0" or "1" is kept.
	    if(editable.length()==1){
	    	int data = Integer.parseInt(buffer.toString());
	    	if(data >1){
	    		editable.delete(0, 1);
	    	}
	    }
	    
		
	    if(editable.length() ==2){
	    	Log.e("PayDebug", "afterTextChanged s=="+editable+"is=="+slashInserted+"len="+editable.length());
		    if(Integer.parseInt(buffer.substring(0, 2))>12 
		    	|| Integer.parseInt(buffer.substring(0, 2))==0){
		    	editable.delete(1, 2);
		    }else{
		    	// The slash is added only when the edit grew the text: "1" to "12" gives "12/",
		    	// but deleting "12/" back to "12" adds none.
		    	if(afterLength > beforeLength){
		    		editable.append("/");
					slashInserted =false;
		    	}
		    }
	    }
	    
	    // A third character that is not a slash gets a slash inserted before it, so "123" becomes
	    // "12/3".
	    if(editable.length() ==3){
	    	if(!buffer.toString().endsWith("/")){
		    	editable.insert(2, "/");
		    }
	    }
		
	    Selection.setSelection(editable, editable.length());

  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    beforeLength = s.length();
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
     afterLength = s.length();
  }
}
