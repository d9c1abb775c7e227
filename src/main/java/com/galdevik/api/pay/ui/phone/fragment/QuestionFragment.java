/*
 * Builds its view in code: a white scroll view wrapping one text view with fixed text and 4 dp
 * padding.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;

public class QuestionFragment extends TabBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// No container means nothing to attach to, so null is returned and no view is built.
		if (container == null) {
			return null;
		}

		ScrollView scrollView = new ScrollView(getActivity());

		TextView textView = new TextView(getActivity());
		// 4 dp converted to pixels with the screen density; at density 1.5 this is 6 px.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getActivity()
						.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		textView.setText("suggestion");

		scrollView.addView(textView);
		scrollView.setBackgroundColor(Color.WHITE);

		return scrollView;
	}

}
