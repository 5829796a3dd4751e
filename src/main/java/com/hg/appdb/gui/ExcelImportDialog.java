/*
 * Builds a create-table statement that imports an Excel sheet into the schema. Its inputs are
 * TableDialog's fields, a file chooser limited to .xls files and three position fields that
 * default to 0. buildSql reads the inputs back by name and appends the selected field text last.
 */
package com.hg.appdb.gui;

import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 创建导入Excel数据的窗体
 */
public class ExcelImportDialog extends TableDialog {
	private static final long serialVersionUID = 1L;

	public static final FileFilter FILE_FILTER = new FileNameExtensionFilter("Excel文件", "xls");

	public ExcelImportDialog(SchemaNode schema, SqlExecutor database) {
		super(schema, database);
	}

	public void addFields() {
		super.addFields();
		this.fields.add(new FormField("file", "文件", new FileChooserField(
				FILE_FILTER)));
		this.fields.add(new FormField("sheetindex", "表索引", new JTextField("0")));
		this.fields.add(new FormField("beginrow", "开始行", new JTextField("0")));
		this.fields
				.add(new FormField("begincolumn", "开始列", new JTextField("0")));

		// The inherited fieldInput is placed last, after the position fields.
		this.fields.add(this.fieldInput);
	}

	public void setupSize() {
		this.setSize(380, 350);
	}

	protected String buildSql() {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("create table ");
		strBuffer.append(this.schema).append(".");
		strBuffer.append(this.getValue("name"));

		if (this.getValue("file").length() > 0) {
			strBuffer.append(" file ").append(this.getSqlValue("file"));
		}

		// The three positions are always appended, without quoting. With the defaults the tail
		// reads sheetindex 0 beginrow 0 begincolumn 0, followed by getSelectedField's text.
		strBuffer.append(" sheetindex ").append(this.getValue("sheetindex"));
		strBuffer.append(" beginrow ").append(this.getValue("beginrow"));
		strBuffer.append(" begincolumn ").append(this.getValue("begincolumn"));
		strBuffer.append(this.getSelectedField());

		return strBuffer.toString();
	}
}
