/*
 * Dialog that creates a trigger from a name, a table and a Java class name, running "create
 * trigger <schema title>.<name> for <table> as javaclass <class>" with the class passed through
 * SqlParser.toSqlValue.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

import com.hg.sql.SqlParser;

/**
 * 新建触发器
 */
public class TriggerDialog extends EditDialog {
	private static final long serialVersionUID = 1L;

	protected SchemaNode schema;

	private String filter;

	public TriggerDialog(SchemaNode schema, String filter, SqlExecutor db) {
		super(db);
		this.schema = schema;
		this.filter = filter;
		caption = "触发器";
	}

	public void setupSize() {
		this.setSize(380, 150);
	}

	public void addFields() {
		fields.add(new FormField("name", "名称", new JTextField()));
		// The table field starts filled with the filter passed in, which the user may change.
		fields.add(new FormField("table", "表", new JTextField(filter)));
		fields.add(new FormField("javaclass", "Java类", new JTextField()));
	}

	protected String getObjectName() {
		return getValue("name");
	}

	protected String buildSql() {
		StringBuffer sql = new StringBuffer("create trigger ");
		sql.append(schema.title).append(".").append(getValue("name"));
		sql.append(" for ").append(getValue("table"));
		sql.append(" as javaclass ").append(SqlParser.toSqlValue(getValue("javaclass")));
		return sql.toString();
	}
}
