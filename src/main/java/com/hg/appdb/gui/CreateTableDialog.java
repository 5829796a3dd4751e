/*
 * Builds a create-table statement from TableDialog's inherited fields plus an optional file box,
 * then appends getSelectedField's column part; fieldInput is added last so it follows the file
 * box.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 新建表
 * 
 * 
 */
public class CreateTableDialog extends TableDialog {

	private static final long serialVersionUID = 1L;

	public CreateTableDialog(SchemaNode schema, SqlExecutor database) {
		super(schema, database);
	}

	public void addFields() {
		super.addFields();
		fields.add(new FormField("file", "文件", new JTextField()));

		fields.add(fieldInput);
	}

	public void setupSize() {
		this.setSize(380, 320);
	}
	
	protected String buildSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("create table ").append(schema).append(".");

		sql.append(getValue("name"));
		
		// With a file given, the statement reads "create table S.name file <getSqlValue of file>"
		// before the columns; an empty box drops the clause.
		if (getValue("file").length() > 0) {
			sql.append(" file ").append(getSqlValue("file"));
		}
		sql.append(getSelectedField());

		return sql.toString();
	}

}
