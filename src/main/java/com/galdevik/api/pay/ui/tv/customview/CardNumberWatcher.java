/*
 * Keeps a card number field formatted as the user edits it. beforeTextChanged records the old
 * length and the field's Editable, onTextChanged rebuilds the whole text through
 * DivisionEditText.formatCardNumber and writes it back, and afterTextChanged places the cursor.
 * The state field orders these steps and must return to 0 after each edit so the next one is
 * handled.
 */
package com.galdevik.api.pay.ui.tv.customview;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

/**
 * Reformats the card number on every edit and moves the cursor past the
 * division spaces inserted every four digits.
 */
final class CardNumberWatcher implements TextWatcher {
	private int previousLength;
	private int changeStart;
	private int newLength;
	private StringBuffer buffer;
	private Editable editable;
	private int selectionPos;
	// 0 = idle, 1 = before change seen, 2 = text rebuilt, 3 = text written back
	private int state;
	final DivisionEditText editText;

	CardNumberWatcher(DivisionEditText divisionEditText) {
		this.editText = divisionEditText;
		this.editable = null;
		this.buffer = new StringBuffer();
		this.selectionPos = 0;
		this.state = 0;
		this.previousLength = 0;
		this.changeStart = 0;
		this.newLength = 0;
	}

	public final void beforeTextChanged(CharSequence cs, int start,
			int count, int after) {
		// Only the first callback of a user edit is recorded; the watcher's own delete and append
		// below notify it again, and a nonzero state keeps those nested calls from restarting the
		// rebuild.
		if (this.state == 0) {
			this.previousLength = cs.length();
			this.editable = this.editText.getText();
			this.state = 1;
		}
	}

	public final void onTextChanged(CharSequence cs, int start,
			int before, int count) {
		if (this.state == 1) {
			this.changeStart = start;
			this.buffer.delete(0, this.buffer.length());
			this.buffer.append(DivisionEditText
					.formatCardNumber(new StringBuffer(cs)));
			this.state = 2;
			// Clearing and refilling the Editable replaces the user's raw text with the formatted
			// buffer, so the buffer must be filled before this delete.
			this.editable.delete(0, this.editable.length());
		}
		if (this.state == 2) {
			this.state = 3;
			this.editable.append(this.buffer.subSequence(0,
					this.buffer.length()));
		}
	}

	public final void afterTextChanged(Editable editable) {
		if (this.state != 0) {
			this.newLength = editable.length();
			// A growing text counts as typing. With spaces at indices 4, 9, 14 and so on, typing
			// at changeStart 4 puts the cursor at 6, past the new space and the new digit;
			// elsewhere it goes one past the change.
			if (this.newLength > this.previousLength) {
				// typing right before a division space skips over it
				if ((this.changeStart == 4) || (this.changeStart == 9)
						|| (this.changeStart == 14) || (this.changeStart == 19)
						|| (this.changeStart == 24)) {
					this.selectionPos = (2 + this.changeStart);
				} else {
					this.selectionPos = (1 + this.changeStart);
				}
			} else if ((this.changeStart == 5) || (this.changeStart == 10)
					|| (this.changeStart == 15) || (this.changeStart == 20)
					|| (this.changeStart == 25)) {
				// Deleting at index 5, just after the space at 4, puts the cursor at 4, in front
				// of the space.
				this.selectionPos = (-1 + this.changeStart);
			} else {
				this.selectionPos = this.changeStart;
			}
			Selection.setSelection(editable, this.selectionPos);
			Log.i("life", "length:" + editable.length());
		}
		// Reset even when no edit was recorded, so a stray afterTextChanged cannot leave the
		// watcher stuck in a later state.
		this.state = 0;
	}
}
