package com.hg.appdb.gui;

/**
 * 模式下的表列表：新建表按模式类型选择对话框，子节点是各表的编辑器
 */
public class SchemaTableList extends SchemaObjectList {

	/**
	 * Built on the first createRow and reused afterwards; a later change of schema.type does not
	 * replace it.
	 */
	private TableDialog tableDialog;

	public SchemaTableList(SchemaNode schema, SqlExecutor database) {
		super(schema, database, "表", "table");
	}

	/**
	 * sys.v_<type>_table; the SYS schema has no such view and lists from sys.v_table.
	 */
	protected String getTableName() {
		if (schema.type.equals("SYS")) {
			return "sys.v_table";
		}
		// Example: type EXCEL gives sys.v_EXCEL_table.
		return new StringBuffer("sys.v_").append(schema.type).append("_table").toString();
	}

	protected DataPanel createItem(String name) {
		return new TableEditor(schema, name, database);
	}

	/**
	 * Excel and XML schemas import a file; every other type gets the plain dialog.
	 */
	protected void createRow() {
		if (tableDialog == null) {
			if (schema.type.equals("EXCEL")) {
				tableDialog = new ExcelImportDialog(schema, database);
			} else if (schema.type.equals("XML")) {
				tableDialog = new XmlImportDialog(schema, database);
			} else {
				tableDialog = new CreateTableDialog(schema, database);
			}
		}
		tableDialog.showDialog();
	}
}
