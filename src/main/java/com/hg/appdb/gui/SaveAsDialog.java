/*
 * Dialog that stores a query as a view or table: the caller sets sqlBody and the kind, and confirm
 * runs "create <kind> <name> as <sqlBody>".
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;

/**
 * 把查询语句存为视图或表
 */
public class SaveAsDialog extends EditDialog {
	private static final long serialVersionUID = 1L;

	private String objectKind = "VIEW";

	public String sqlBody = "";

	public SaveAsDialog(SqlExecutor db) {
		super(db);
		initialize();
	}

	protected void setupSize() {
		setSize(300, 100);
	}

	public void addFields() {
		fields.add(new FormField("name", "名称", new JTextField()));
	}

	public void setObjectKind(String kind) {
		objectKind = kind;
		// Any kind but "TABLE" is labelled as a view, while objectKind keeps the given text for
		// the SQL.
		caption = kind.equals("TABLE") ? "表" : "视图";
		setTitle("存为" + caption);
	}

	protected String getObjectName() {
		return getValue("name");
	}

	protected String buildSql() {
		return new StringBuffer("create ").append(objectKind.toLowerCase()).append(" ").append(getValue("name"))
			.append(" as ").append(sqlBody).toString();
	}
}
