/*
 * Button listener that casts its target to a FieldDialog and calls cancel, which clears confirmed
 * and hides the dialog.
 */
package com.hg.appdb.gui;

final class CancelAction extends ActionHandler {
	final FieldDialog dialog;
	CancelAction(FieldDialog dialog, Object target) { 
		super(target);
		this.dialog = dialog;
	}
	public void actionPerformed(java.awt.event.ActionEvent event) {							
		((FieldDialog)target).cancel();			
	}
}
