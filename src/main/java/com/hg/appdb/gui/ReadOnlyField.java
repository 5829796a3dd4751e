/*
 * Non-editable text field for status text; empty text is shown as a single space.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

public class ReadOnlyField extends JTextField {
	private static final long serialVersionUID = 1L;
	
	public ReadOnlyField(String text) {
		setEditable(false);
		if(text.length() == 0)
			setText(" ");
		else
			setText(text);
	}
}
