/*
 * Adapts a list of SpinnerItem to rows inflated from spinner_list_item, each showing the title
 * with the item's icon on its left and the number beside it. getItemId returns the item's own id,
 * not its position.
 */
package com.galdevik.api.pay.ui.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdevik.api.R;

import java.util.ArrayList;

public final class SpinnerListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list itself, not a copy, so later
	 * changes to that list show after notifyDataSetChanged; a null list makes getCount throw.
	 */
	private ArrayList<SpinnerItem> items=new ArrayList<SpinnerItem>();
	 public SpinnerListAdapter(Context context,ArrayList<SpinnerItem>items) {
		 this.context=context;
		 this.items=items;
		 inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	 
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerItem item=(SpinnerItem)getItem(position);
		View v = null;
		// Recycled rows are reused, so every field is set again below: empty text replaces a
		// previous item's number, and a null icon removes the old left drawable.
		if (convertView == null) {
			v=inflater.inflate(R.layout.spinner_list_item, parent, false);
		} else {
			v=convertView;
		}
		TextView textview=(TextView)v.findViewById(R.id.spinner_list_item_tv_icon);
		textview.setText(item.getTitle());
		
		TextView numberView=(TextView)v.findViewById(R.id.spinner_list_item_tv_number);
		if(item.getNumber()!=null&&!item.getNumber().equals(""))
		{
			numberView.setText(item.getNumber());
		} else {
			numberView.setText("");
		}
		 textview.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		return v;
	}

}
