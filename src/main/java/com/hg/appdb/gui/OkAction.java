/*
 * Button listener that casts its target to a FieldDialog and calls confirm, which sets confirmed
 * and hides the dialog.
 */
package com.hg.appdb.gui;

final class OkAction extends ActionHandler {
	final FieldDialog dialog;
	OkAction(FieldDialog dialog, Object target) { 
		super(target);
		this.dialog = dialog;
	}
	public void actionPerformed(java.awt.event.ActionEvent event) {			
		((FieldDialog)target).confirm();			
	}
}
