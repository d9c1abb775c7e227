/*
 * Spinner listener on the bank card fragment that shows a long toast with the selected position
 * and id; clearing the selection does nothing.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final BankCardPayFragment fragment;

    SpinnerSelectionListener(BankCardPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 with id 2 gives the text position2id==2.
        Toast.makeText(fragment.getActivity(),
                        "position" + position + "id==" + id, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
