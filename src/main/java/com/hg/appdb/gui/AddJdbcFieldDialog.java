/*
 * Extends the column dialog for JDBC schemas with a third, optional expression box: addFields
 * appends it after the inherited name and type, setupSize makes the window taller, and buildSql
 * repeats the base statement.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 添加字段窗口
 * 
 * 
 */
public class AddJdbcFieldDialog extends AddFieldDialog {

	private static final long serialVersionUID = 1L;

	public AddJdbcFieldDialog(String schemaName, String tableName, SqlExecutor client) {
		super(schemaName, tableName, client);
	}

	/**
	 * The field_exp expression follows the name and type when it is given.
	 */
	protected String buildSql() {
		StringBuffer sql = new StringBuffer("alter table ");
		sql.append(this.schemaName).append(".").append(this.tableName);

		sql.append(" add ");
		sql.append(getValue("name")).append(" ");
		sql.append(getValue("type"));
		// An empty expression box leaves the clause out, so the statement then matches the base
		// dialog's.
		if (getValue("field_exp").length() > 0) {
			sql.append(" field_exp ").append(getSqlValue("field_exp"));
		}

		return sql.toString();
	}
	
	public void addFields() {
		super.addFields();
		fields.add(new FormField("field_exp", "表达式", new JTextField()));
	}
	
	protected void setupSize() {
   		this.setSize(300, 160);
   	}
}
