/*
 * Builds a white scroll view in code holding a single text view with fixed text and 4 dp padding
 * on every side.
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

public class SuggestionFragment extends TabBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 // Returns null before building anything when there is no container to place the view in.
		 if (container == null) {
	            return null;
	        }

	        ScrollView scrollView = new ScrollView(getActivity());

	        TextView textView = new TextView(getActivity());
	        // applyDimension scales 4 dp by density and the cast truncates, so density 2.625 gives
	        // 10.5 and then 10 px.
	        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	        		4,
	        		getActivity().getResources().getDisplayMetrics());
	        textView.setPadding(padding, padding, padding, padding);
	        textView.setText("suggestion");
	        
	        scrollView.addView(textView);
	        scrollView.setBackgroundColor(Color.WHITE);

	        return scrollView;
	}

}
