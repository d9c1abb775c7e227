package com.galdevik.api.pay.ui.phone.dialog;

/**
 * Buttons of an input dialog. Each method returns true when the dialog may close.
 */
public interface DialogCallback {
	/**
	 * The submit button was pressed.
	 *
	 * @param input the text in the dialog's input
	 */
	boolean onInputSubmitted(String input);

	/**
	 * The cancel button was pressed.
	 */
	boolean onInputCancel();
}
