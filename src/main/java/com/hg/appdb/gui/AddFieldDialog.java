/*
 * Edits one new column for a fixed schema and table: addFields puts a name box and a type chooser
 * on the form, and buildSql reads both back into a single alter-table-add statement.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 给表添加一个字段
 */
public class AddFieldDialog extends EditDialog {
	private static final long serialVersionUID = 1L;

	protected String schemaName;

	protected String tableName;

	public AddFieldDialog(String schemaName, String tableName, SqlExecutor db) {
		super(db);
		this.schemaName = schemaName;
		this.tableName = tableName;
		caption = "字段";
	}

	public void addFields() {
		fields.add(new FormField("name", "名称", new JTextField()));
		fields.add(new FormField("type", "类型", new DataTypeComboBox()));
	}

	protected String getObjectName() {
		return getValue("name");
	}

	protected void setupSize() {
		this.setSize(300, 130);
	}

	/**
	 * Example: schema S, table T, name "age" and type "INT" give "alter table S.T add age INT".
	 */
	protected String buildSql() {
		StringBuffer sql = new StringBuffer("alter table ");
		sql.append(schemaName).append(".").append(tableName);
		sql.append(" add ");
		sql.append(getValue("name")).append(" ");
		sql.append(getValue("type"));
		return sql.toString();
	}
}
