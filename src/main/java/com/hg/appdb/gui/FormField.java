/*
 * Pairs a form field's name and label with the Swing component that edits it, and reads or writes
 * that component's value as a string. getValue and setValue choose their branch by the component's
 * runtime type. width and hidden are layout settings set by callers, as XmlImportDialog sets
 * width.
 */
package com.hg.appdb.gui;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 表单的字段
 */
public class FormField {
	public String name;
	public String label;
	public JComponent component;
	public int width = 0;
	public boolean hidden = false;

	public FormField(String name, String label, JComponent component) {
		super();
		this.name = name;
		this.label = label;
		this.component = component;
	}

	public String getValue() {
		if (this.component instanceof JTextField) {
			return ((JTextField) this.component).getText();
		} else if (this.component instanceof JComboBox) {
			Object item = ((JComboBox) this.component).getSelectedItem();

			if (item != null) {
				// A KeyValue item gives its key rather than its label, any other item gives its
				// toString, and no selection gives an empty string.
				if (item instanceof KeyValue) {
					return ((KeyValue) item).key;
				} else {
					return item.toString();
				}
			}

			return "";
		} else if (this.component instanceof JPasswordField) {
			JPasswordField passwordField = (JPasswordField) this.component;

			return String.valueOf(passwordField.getPassword());
		} else if (this.component instanceof FilePickerPanel) {
			FilePickerPanel filePicker = (FilePickerPanel) this.component;

			return filePicker.getPath();
		} else if (this.component instanceof TextAreaPanel) {
			TextAreaPanel textPanel = (TextAreaPanel) this.component;

			return textPanel.getText();
		}

		// Component types not listed above, and a null component, read as an empty string.
		return "";
	}

	public void setValue(String value) {
		// setValue leaves component types not listed here unchanged.
		if (this.component instanceof JTextField) {
			((JTextField) this.component).setText(value);
		} else if (this.component instanceof JComboBox) {
			((JComboBox) this.component).setSelectedItem(value);
		} else if (this.component instanceof JPasswordField) {
			JPasswordField passwordField = (JPasswordField) this.component;

			passwordField.setText(value);
		} else if (this.component instanceof FilePickerPanel) {
			FilePickerPanel filePicker = (FilePickerPanel) this.component;

			filePicker.setPath(value);
		} else if (this.component instanceof TextAreaPanel) {
			TextAreaPanel textPanel = (TextAreaPanel) this.component;

			textPanel.setText(value);
		}
	}
}
