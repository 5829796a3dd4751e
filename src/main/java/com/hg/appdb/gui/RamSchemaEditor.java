/*
 * Schema dialog for the RAM type, sized 380x100, that builds its statement from the entered name;
 * e.g. name M1 gives create schema M1 type ram.
 */
package com.hg.appdb.gui;

/**
 * 内存模式对话框
 * 
 */
public class RamSchemaEditor extends SchemaDialog {
	private static final long serialVersionUID = 1L;

	public RamSchemaEditor(SqlExecutor connection) {
		super("RAM", connection);
	}

	public void setupSize() {
		setSize(380, 100);
	}

	public String buildSql() {
		StringBuffer buf  = new StringBuffer();
		buf.append("create schema ");
		buf.append(getValue("name"));
		buf.append(" type ram");
		return buf.toString();
	}

}
