/*
 * Builds an alter-table statement that adds one column to schemaName.tableName. The form holds the
 * fields inherited from AddFieldDialog plus inputs for format, element and attribute. addFields
 * registers the extra inputs after the inherited ones, and buildSql reads every input back by name
 * through getValue and getSqlValue.
 */
package com.hg.appdb.gui;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * 添加表列的界面
 */
public class AddColumnDialog extends AddFieldDialog {
	private static final long serialVersionUID = 1L;

	public AddColumnDialog(String schemaName, String tableName,
			SqlExecutor database) {
		super(schemaName, tableName, database);
	}

	/**
	 * The format, element and attribute fields follow name and type when they are given.
	 */
	protected String buildSql() {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("alter table ");
		strBuffer.append(this.schemaName);
		strBuffer.append(".");
		strBuffer.append(this.tableName);
		strBuffer.append(" add ");
		strBuffer.append(this.getValue("name"));
		strBuffer.append(" ");
		strBuffer.append(this.getValue("type"));
		// Type and format are appended as read, while element and attribute go through
		// getSqlValue. For example, column C of type VARCHAR with format ELEMENT and element e
		// gives alter table S.T add C VARCHAR format ELEMENT element, followed by getSqlValue of
		// e.
		if (this.getValue("format").length() > 0) {
			strBuffer.append(" format ").append(this.getValue("format"));
		}
		if (this.getValue("element").length() > 0) {
			strBuffer.append(" element ").append(this.getSqlValue("element"));
		}
		if (this.getValue("attribute").length() > 0) {
			strBuffer.append(" attribute ").append(this.getSqlValue("attribute"));
		}

		return strBuffer.toString();
	}

	public void addFields() {
		super.addFields();

		JComboBox formatBox = new JComboBox();
		// The items are KeyValue pairs, so FormField.getValue yields the key, such as
		// ROW_ATTRIBUTE, rather than the label that is shown.
		formatBox.addItem(new KeyValue("ELEMENT", "元素"));
		formatBox.addItem(new KeyValue("ROW_ATTRIBUTE", "记录属性"));
		formatBox.addItem(new KeyValue("ELE_ATTRIBUTE", "元素属性"));
		this.fields.add(new FormField("format", "格式", formatBox));
		this.fields.add(new FormField("element", "元素", new JTextField()));
		this.fields.add(new FormField("attribute", "属性", new JTextField()));
	}

	protected void setupSize() {
		this.setSize(300, 200);
	}
}
