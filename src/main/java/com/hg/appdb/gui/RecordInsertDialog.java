/*
 * Dialog with one text field per column that inserts a record into schemaName.tableName; the field
 * keys are the column names, which buildSql uses both for the column list and to read each value.
 * copy fills the same fields from an existing row and runs the insert without showing anything.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;

import java.util.ArrayList;

import javax.swing.JTextField;

/**
 * 新建记录：每个字段一个输入框，确定时插入一条记录
 */
public class RecordInsertDialog extends EditDialog {
	private static final long serialVersionUID = 1L;

	protected String schemaName;

	protected String tableName;

	private ArrayList columns;

	public RecordInsertDialog(String schemaName, String tableName, ArrayList columns, SqlExecutor db) {
		super(db);
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columns = columns;
		caption = "记录";
		// Built in the constructor, since copy needs the fields to exist before the dialog is ever
		// shown.
		initialize();
	}

	protected void setupSize() {
		// 25 pixels per column plus 90, capped at 600: 4 columns give 190, and 21 or more give
		// 600.
		setSize(380, Math.min(600, 90 + columns.size() * 25));
	}

	public void addFields() {
		for (int i = 0; i < columns.size(); i++) {
			Field col = (Field) columns.get(i);
			fields.add(new FormField(col.name, col.name, new JTextField()));
		}
	}

	protected String buildSql() {
		StringBuffer names = new StringBuffer();
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < columns.size(); i++) {
			Field col = (Field) columns.get(i);
			if (i > 0) {
				names.append(",");
				values.append(",");
			}
			names.append(col.name);
			values.append(getSqlValue(col.name));
		}
		return new StringBuffer("insert into ").append(schemaName).append(".").append(tableName).append(" (")
			.append(names).append(") values (").append(values).append(")").toString();
	}

	/**
	 * Inserts a copy of the record at once, without showing the dialog.
	 */
	public void copy(Row record) throws AppException {
		for (int i = 0; i < columns.size(); i++) {
			Field col = (Field) columns.get(i);
			setValue(col.name, record.getString(col.name, ""));
		}
		executor.execute(buildSql());
	}
}
