/*
 * Read-only row data for SpinnerListAdapter: a title, an optional number, an id that the adapter
 * returns as the item id, and an icon loaded from a drawable resource. Passing -1 as drawbleId
 * leaves the icon null, so the row shows no icon.
 */
package com.galdevik.api.pay.ui.phone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class SpinnerItem {
	private int id;
	private Drawable icon;
	private String title;
	private String number;
	public SpinnerItem(Context context, String title, String number,
			int drawbleId, int id) {
		this.title = title;
		this.number = number;
		this.id = id;
		if (drawbleId != -1)
			this.icon = context.getResources().getDrawable(drawbleId);
		else
			icon = null;
	}

	public String getNumber() {
		return number;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public Drawable getIcon() {
		return this.icon;
	}
}
