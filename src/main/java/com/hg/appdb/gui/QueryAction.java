/*
 * Toolbar listener that runs the target DataPanel's query dialog through runQuery and shows any
 * AppException it throws in an error dialog.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.JOptionPane;

final class QueryAction extends ActionHandler {
	final DataPanel panel;
	QueryAction(DataPanel panel, Object target) { 
		super(target);
		this.panel = panel;	
	}
	public void actionPerformed(java.awt.event.ActionEvent event) {
		try {
			((DataPanel)target).runQuery();
		}
		catch(AppException ae) {
			JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}
}
