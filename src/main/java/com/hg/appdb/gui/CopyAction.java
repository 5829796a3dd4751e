/*
 * Copies each selected table row of a DataPanel through its copyRow hook, then reports completion
 * and reloads the panel's rows.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

final class CopyAction extends ActionHandler {
	final DataPanel panel;
	CopyAction(DataPanel panel, Object target) { 
		super(target);
		this.panel = panel;
	}
	public void actionPerformed(java.awt.event.ActionEvent event) {
		DataPanel dp = (DataPanel)target;
		JTable table = dp.table;
		if(table.getSelectedRows().length > 0) {
			int[] selectedRows = table.getSelectedRows();
			RowSet rowSet = ((RowSetTableModel)table.getModel()).rowSet;
			for(int i = 0; i < selectedRows.length; i++) {
				try {
					// A failure on one row shows an error dialog and the loop goes on with the
					// remaining selected rows.
					dp.copyRow(rowSet.get(selectedRows[i]));
				}
				catch(AppException ae) {
					JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
				}
			}
			// The completion message and the refresh run even when some rows failed.
			JOptionPane.showMessageDialog(null, "复制完毕");
			panel.refresh();
		}
	}
}
