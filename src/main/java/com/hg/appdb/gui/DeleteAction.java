/*
 * Deletes the selected rows of a DataPanel after a yes/no confirmation, handing each row to
 * deleteRow, then shows a completion message and reloads the panel.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

final class DeleteAction extends ActionHandler {
	final DataPanel panel;
	DeleteAction(DataPanel panel, Object target) { 
		super(target);
		this.panel = panel;
	}
	public void actionPerformed(java.awt.event.ActionEvent event) {
		DataPanel dp = (DataPanel)target;
		JTable table = dp.table;
		if(table.getSelectedRows().length > 0) {				
			if(JOptionPane.showConfirmDialog(null, "确实要删除吗?", "删除", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				int[] selectedRows = table.getSelectedRows();
				// The row set is replaced only by the refresh after the loop, so the selected
				// indices keep pointing at the rows the user chose.
				RowSet rowSet = ((RowSetTableModel)table.getModel()).rowSet;
				for(int i = 0; i < selectedRows.length; i++) {
					try {
						dp.deleteRow(rowSet.get(selectedRows[i]));
					}
					catch(AppException ae) {
						// A failure on one row is reported and the loop carries on with the
						// others.
						JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
					}
				}					    	
				JOptionPane.showMessageDialog(null, "删除完毕");
				panel.refresh();
			}
		}
	}
}
