/*
 * Action for menus and toolbars that asks the target DataPanel to create a row, showing any
 * AppException in an error dialog; unlike the button listener CreateAction, it does not refresh
 * the panel afterwards.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

final class CreateMenuAction extends ObjectAction {
	private static final long serialVersionUID = 1L;

	final DataPanel panel;

	CreateMenuAction(DataPanel panel, String title, ImageIcon icon, Object target) { 
		super(title, icon, target);
		this.panel = panel;
	}
	
	public void actionPerformed(java.awt.event.ActionEvent event) { 
		try {
			((DataPanel)target).createRow();
		}
		catch(AppException ae) {
			JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	} 
}
