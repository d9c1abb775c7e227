package com.galdevik.api.pay.ui.tv.customview;

import android.view.View;

final class DivisionFocusListener
  implements View.OnFocusChangeListener
{
  final DivisionEditText editText;

  private DivisionFocusListener(DivisionEditText editText)
  {
    this.editText = editText;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor.
   */
  DivisionFocusListener(DivisionEditText editText, byte unused)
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
