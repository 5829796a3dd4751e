/*
 * Builds a create-table statement that imports XML data into the schema. Its inputs are
 * TableDialog's fields, a file chooser limited to .xml files, element names for the table and row,
 * a row XPath, and an XmlColumnPanel for the columns. buildSql reads these inputs back by name and
 * ends with the selected field text.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 创建导入XML数据的窗体
 */
public class XmlImportDialog extends TableDialog {
	private static final long serialVersionUID = 1L;

	public static final FileFilter FILE_FILTER = new FileNameExtensionFilter("XML文件", "xml");

	public XmlImportDialog(SchemaNode schema, SqlExecutor database) {
		super(schema, database);
	}

	public void addFields() {
		super.addFields();
		this.fields.add(new FormField("file", "文件", new FileChooserField(
				XmlImportDialog.FILE_FILTER)));
		// The defaults are table, row and data/table/row, so an untouched form emits the tableel,
		// rowel and row_xpath clauses.
		this.fields.add(new FormField("tableel", "表元素", new JTextField("table")));
		this.fields.add(new FormField("rowel", "记录元素", new JTextField("row")));
		this.fields.add(new FormField("row_xpath", "记录XPATH", new JTextField(
				"data/table/row")));

		XmlColumnPanel xmlColumnPanel = null;

		try {
			xmlColumnPanel = new XmlColumnPanel();
		} catch (AppException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}

		// If the column panel could not be created, the error has been shown and the field is
		// still added with a null component, which FormField reads as an empty string.
		this.fieldInput = new FormField("field", "字段", xmlColumnPanel);
		this.fieldInput.width = 100;
		this.fields.add(this.fieldInput);
	}

	public void setupSize() {
		this.setSize(580, 365);
	}

	protected String buildSql() {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("create table ");
		strBuffer.append(this.schema).append(".");
		strBuffer.append(this.getValue("name"));

		// Each clause is added only when its field is not empty and uses getSqlValue.
		if (this.getValue("file").length() > 0) {
			strBuffer.append(" file ").append(this.getSqlValue("file"));
		}

		if (this.getValue("tableel").length() > 0) {
			strBuffer.append(" tableel ").append(this.getSqlValue("tableel"));
		}

		if (this.getValue("rowel").length() > 0) {
			strBuffer.append(" rowel ").append(this.getSqlValue("rowel"));
		}

		if (this.getValue("row_xpath").length() > 0) {
			strBuffer.append(" row_xpath ")
					.append(this.getSqlValue("row_xpath"));
		}

		strBuffer.append(this.getSelectedField());
		return strBuffer.toString();
	}
}
