/*
 * Lets the user edit column definitions in a table and turns them into a parenthesised column list
 * for SQL. The table is backed by a RowSetTableModel over a RowSet with the columns NAME,
 * DATA_TYPE and any columns from getExtraFields. The toolbar buttons insert and remove rows
 * through addRow and deleteRows, and they report an AppException in a dialog. getSql walks the
 * rows in order, and subclasses add their own text through getExtraSql.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

/**
 * 字段输入面板
 */
public class FieldEditorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected JTable table;
	protected RowSetTableModel model;

	public FieldEditorPanel() throws AppException {
		super(new BorderLayout());

		ArrayList columns = new ArrayList();
		columns.add(new Field("NAME"));
		columns.add(new Field("DATA_TYPE"));
		columns.addAll(this.getExtraFields());

		HashMap labels = new HashMap();
		labels.put("NAME", "名称");
		labels.put("DATA_TYPE", "数据类型");
		labels.putAll(this.getColumnComments());

		RowSet rs = new RowSet(columns);
		this.model = new RowSetTableModel(rs);
		// The model is assigned first because createRow counts its rows. The first default row is
		// therefore P1 with type VARCHAR.
		this.model.rowSet.add(this.createRow());
		this.model.columnLabels = labels;

		this.table = new JTable(this.model);
		this.table.setRowHeight(20);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Column 1 is DATA_TYPE because NAME is added first, and its cells are edited with a
		// DataTypeComboBox.
		TableColumn typeColumn = this.table.getColumnModel().getColumn(1);
		typeColumn.setCellEditor(new DefaultCellEditor(new DataTypeComboBox()));

		JToolBar toolBar = new JToolBar();
		AbstractButton addButton = new JButton(IconLoader.loadIcon("add"));
		addButton.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				try {
					((FieldEditorPanel) this.target).addRow();
				} catch (AppException ex) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "错误",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolBar.add(addButton);

		AbstractButton deleteButton = new JButton(IconLoader.loadIcon("delete"));
		deleteButton.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				try {
					((FieldEditorPanel) this.target).deleteRows();
				} catch (AppException ex) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "错误",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolBar.add(deleteButton);
		this.add(toolBar, BorderLayout.NORTH);

		this.table.setBorder(BorderFactory.createEtchedBorder());
		this.add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	protected HashMap getColumnComments() {
		return new HashMap();
	}

	protected ArrayList getExtraFields() {
		return new ArrayList();
	}

	protected Row createRow() {
		Row row = new Row();

		// The default name counts the current rows, so with three rows the new one is P4. After
		// deleting P1 from P1 and P2, the next row is named P2 again.
		row.set("NAME", new StringBuffer("P")
				.append(this.model.rowSet.size() + 1).toString());
		row.set("DATA_TYPE", "VARCHAR");

		return row;
	}

	protected void addRow() throws AppException {
		int[] rows = this.table.getSelectedRows();

		// With a selection, the new row goes right below the first selected row; otherwise it is
		// appended at the end.
		if (rows.length > 0 && this.table.getRowCount() > 0) {
			this.model.rowSet.add(rows[0] + 1, this.createRow());
		} else {
			this.model.rowSet.add(this.createRow());
		}

		this.table.updateUI();
	}

	protected void deleteRows() throws AppException {
		int[] rows = this.table.getSelectedRows();

		for (int i = 0; i < rows.length; i++) {
			// The selected indices are ascending, and each removal shifts later rows up by one, so
			// subtracting i keeps each index on its intended row. Selecting rows 1 and 3 removes
			// index 1, then index 2.
			this.model.rowSet.remove(rows[i] - i);
		}

		this.table.updateUI();
	}

	public String getSql() throws AppException {
		RowSet rs = this.model.rowSet;
		StringBuffer strBuffer = new StringBuffer();

		for (int i = 0; i < rs.size(); i++) {
			Row record = rs.get(i);

			if (i > 0) {
				strBuffer.append(", ");
			}

			strBuffer.append(record.getString("NAME"));
			strBuffer.append(" ");

			String dataType = record.getString("DATA_TYPE");

			strBuffer.append(dataType);
			strBuffer.append(this.getExtraSql(record));
		}

		// With no rows the result is an empty string with no parentheses. Rows P1 VARCHAR and P2
		// INT give " (P1 VARCHAR, P2 INT) ".
		if (strBuffer.length() > 0) {
			return new StringBuffer(" (").append(strBuffer.toString())
					.append(") ").toString();
		}

		return strBuffer.toString();
	}

	protected String getExtraSql(Row row) {
		return "";
	}
}
