/*
 * Base for schema creation dialogs: it adds the name field and reports the typed name after
 * creation, leaving the SQL to subclasses.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 新建模式对话框的基类，schemaType是模式的类型
 */
public class SchemaDialog extends EditDialog {
	private static final long serialVersionUID = 1L;

	protected String schemaType;

	public SchemaDialog(String schemaType, SqlExecutor db) {
		super(db);
		this.schemaType = schemaType;
		caption = "模式";
	}

	public void addFields() {
		fields.add(new FormField("name", "名称", new JTextField()));
	}

	protected String getObjectName() {
		return getValue("name");
	}
}
