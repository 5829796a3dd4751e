/*
 * Dialog that creates an HTTP schema from a name and a URL, building "create schema <name> type
 * http url <url value>" on confirm.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 新建HTTP模式
 */
public class HttpSchemaDialog extends SchemaDialog {
	private static final long serialVersionUID = 1L;

	public HttpSchemaDialog(SqlExecutor db) {
		super("HTTP", db);
	}

	public void setupSize() {
		this.setSize(380, 130);
	}

	public void addFields() {
		// The base adds the name field first, so the URL row sits below it.
		super.addFields();
		fields.add(new FormField("url", "URL", new JTextField()));
	}

	public String buildSql() {
		StringBuffer sql = new StringBuffer("create schema ");
		sql.append(getValue("name"));
		sql.append(" type http url ").append(getSqlValue("url"));
		return sql.toString();
	}
}
