/*
 * Adapts a RowSet to Swing's TableModel, reporting every column as String and passing edits to an
 * optional RowCellListener before storing them. Column headings are the field names with any
 * qualifier removed, replaced by a label from columnLabels when it has one. No listeners are kept,
 * so code that swaps rowSet must repaint the table itself, as DataPanel does with updateUI.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.RowSet;

import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RowSetTableModel implements TableModel {
	private static final long serialVersionUID = -2400089244814389048L;
	
	/**
	 * Public and replaced directly by DataPanel on refresh and query.
	 */
	public RowSet rowSet;
	
	public boolean editable = true;
	
	/**
	 * Model column indices locked against editing; null locks none.
	 */
	public int[] readonlyColumns;
	
	public HashMap columnLabels;
	
	/**
	 * When set, it sees each edit first and can reject it by throwing AppException.
	 */
	public RowCellListener rowEditor;
	
	public RowSetTableModel(RowSet rowSet) {
		this.rowSet = rowSet;
	}
	
	public int getColumnCount() {
		return rowSet.fields.size();
	}

	public String getColumnName(int column) {
		Field f = (Field)rowSet.fields.get(column);
		String name = "";
		// strip a table or schema qualifier from the field name
		if(f.name.indexOf(".") >= 0)
			name = f.name.substring(f.name.lastIndexOf(".")+1);
		else
			name = f.name;
		// SYS.V_USER.USER_NAME becomes USER_NAME, which is shown as its label if columnLabels maps
		// that key and as USER_NAME otherwise.
		if(columnLabels != null && columnLabels.get(name) != null)
			return (String)columnLabels.get(name);
		else
			return name;
	}

	public int getRowCount() {
		return rowSet.size();
	}

	public Object getValueAt(int row, int column) {
		try {
			return rowSet.getCellValue(row, column);
		}
		catch(AppException ae) {
			JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			// The failing cell renders empty; since painting calls this for each visible cell, a
			// failing row set can raise a dialog per cell.
			return "";
		}
	}

	public Class getColumnClass(int column) {
		return String.class;
	}

	/**
	 * editable false locks every cell; otherwise only the listed columns are locked.
	 */
	public boolean isCellEditable(int row, int column) {
		if(editable) {
			if(readonlyColumns != null) {
				for(int i = 0; i < readonlyColumns.length; i++) {
					if(readonlyColumns[i] == column)
						return false;
				}
				return true;
			}
			else
				return true;
		}
		else
			return false;
	}

	public void setValueAt(Object value, int row, int column) {
		Field field = (Field)rowSet.fields.get(column);
		String text_value;
		// A KeyValue stores its key, any other value its toString text.
		if(value instanceof KeyValue) {
			text_value = ((KeyValue)value).key;
		}
		else {
			text_value = value.toString();
		}			
		if(rowEditor != null) {			
			try {
				// The listener runs first and the cell is stored only if it succeeds, so a
				// rejected edit keeps the old value.
				rowEditor.updateCell(rowSet.get(row), field, text_value);
				rowSet.setCellValue(row, column, text_value);
			}
			catch(AppException ae) {
				JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			try {
				rowSet.setCellValue(row, column, text_value);
			}
			catch(AppException ae) {
				JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Listeners are ignored, so the table never hears of changes from the model.
	 */
	public void addTableModelListener(TableModelListener listener) {
	}

	public void removeTableModelListener(TableModelListener listener) {
	}
}
