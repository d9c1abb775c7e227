package com.galdevik.api.pay.ui.tv.customview;

import android.view.View;

final class DateFocusListener
  implements View.OnFocusChangeListener
{
  final DateEditText editText;

  private DateFocusListener(DateEditText editText)
  {
    this.editText = editText;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor.
   */
  DateFocusListener(DateEditText editText, byte unused)
  {
    this(editText);
  }

  /**
   * Focus changes are ignored; the listener only holds the field.
   */
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
  }
}
