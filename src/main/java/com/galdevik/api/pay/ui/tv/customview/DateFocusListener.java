/*
 * Focus listener bound to a DateEditText; a focus change leaves the field and its text unchanged.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.view.View;

final class DateFocusListener
  implements View.OnFocusChangeListener
{
  final DateEditText editText;

  DateFocusListener(DateEditText editText)
  {
    this.editText = editText;
  }

  public final void onFocusChange(View view, boolean hasFocus)
  {
  }
}
