/*
 * Base dialog that lays out a list of labelled form fields in a grid and records whether the user
 * pressed OK or Cancel. Subclasses fill fields, then build the grid with createFieldPanel and the
 * buttons with createButtonPanel. The OK and Cancel buttons call confirm or cancel, which set
 * confirmed and hide the dialog, so the caller can then read confirmed and look values up by field
 * name.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.sql.SqlParser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FieldDialog extends JDialog {
	private static final long serialVersionUID = -4140683866712612866L;
	
	/**
	 * Holds FormField objects in display order; lookups by name scan this list.
	 */
	public ArrayList fields = new ArrayList();

	/**
	 * Number of field pairs per grid row; each pair takes two grid columns.
	 */
	protected int columns = 1;
	
	protected boolean changed = false;
	
	/**
	 * True only after OK; cancel resets it to false.
	 */
	protected boolean confirmed = false;
	
	protected void initialize() throws AppException {
	}
	
	protected JPanel createFieldPanel() { 
		JPanel fields_panel =  new JPanel();
		fields_panel.setLayout(new GridBagLayout());		
		GridBagConstraints c  = new GridBagConstraints(); 
		c.fill = GridBagConstraints.HORIZONTAL; 				
		c.gridwidth  = 1;
		c.gridheight = 1;

		// each field takes two grid columns: its label, then its component
		for(int i = 0; i < fields.size(); i++) {
			FormField f = (FormField)fields.get(i);

			// Integer division runs before ceil, so gridy is simply i / columns; with columns 2,
			// field 3 lands at gridx 2, gridy 1, its component at gridx 3.
			c.gridx = i % columns * 2;
			c.gridy = Integer.parseInt(String.valueOf(Math.round(Math.ceil(i/columns))));			
			c.weightx = 10.0;				
			c.fill = GridBagConstraints.NORTHWEST;
			// A field with an empty label gets an empty JLabel with no colon.
			fields_panel.add(new JLabel((f.label.length() > 0 ? f.label + ":" : "")), c);

			c.gridx = i % columns * 2 + 1;
			c.weightx = 90.0;
			// The field's width becomes its vertical weight, so it sets how much extra height its
			// row gets.
			c.weighty = f.width; 
			c.fill = GridBagConstraints.BOTH;  
			fields_panel.add(f.component, c);
		}

		return fields_panel;
	}

	/**
	 * Returns an empty string for a name with no matching field.
	 */
	public String getValue(String name) {
		FormField field = findField(name);
		if(field != null)
			return field.getValue();
		else {
			return "";
		}
	}

	/**
	 * Looks the value up by name and converts it with SqlParser.toSqlValue for use in SQL text.
	 */
	public String getSqlValue(String name) {
		return SqlParser.toSqlValue(getValue(name));
	}

	public void setValue(String name, String value) {
		FormField field = findField(name);
		if(field != null)
			field.setValue(value);
	}

	public FormField findField(String name) {
		for(int i = 0; i < fields.size(); i++) {
			FormField field = (FormField)fields.get(i);
			// Exact, case-sensitive match; the first field with the name wins and null means none
			// matched.
			if(field.name.equals(name)) {
				return field;
			}
		}
		return null;
	}

	public void showMessage(String msg) {
		JOptionPane.showMessageDialog(this, msg);
	}
	
	public void showError(String msg) {
		JOptionPane.showMessageDialog(this, msg, "错误", JOptionPane.ERROR_MESSAGE);
	}
	
	public void center() { 
		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		// The size must be set first; a 380 by 150 dialog on a 1920 by 1080 screen is placed at
		// 770, 465.
		setLocation((screen_size.width-getWidth())/2, (screen_size.height - getHeight())/2);
	}
	
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel();		
		JButton ok_button = new JButton("确定", IconLoader.loadIcon("ok"));
		ok_button.addActionListener(new OkAction(this, this)); 
		JButton cancel_button = new JButton("取消", IconLoader.loadIcon("cancel"));
		cancel_button.addActionListener(new CancelAction(this, this));
		panel.add(ok_button);
		panel.add(cancel_button);
		return panel; 		
	}

	/**
	 * Hiding a modal dialog lets the code that showed it continue and read confirmed.
	 */
	protected void confirm() {
		confirmed = true;
		hide();
	}
	
	protected void cancel() {
		confirmed = false;
		hide();
	}
}
