package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式下的表列表：新建表按模式类型选择对话框，子节点是各表的编辑器
 */
public class SchemaTablesDialog extends DataPanel {
	public SchemaNode schema;

	private TableDialog tableDialog;

	public SchemaTablesDialog(SchemaNode schema, SqlExecutor database) {
		super();
		this.title = "表";
		this.schema = schema;
		this.database = database;
		editable = false;
	}

	/**
	 * sys.v_<type>_table; the SYS schema has no such view and lists from sys.v_table.
	 */
	protected String getTableName() {
		if (schema.type.equals("SYS")) {
			return "sys.v_table";
		}
		return new StringBuffer("sys.v_").append(schema.type).append("_table").toString();
	}

	public RowSet queryRows() throws AppException {
		StringBuffer sql = new StringBuffer("select * from ").append(getTableName()).append(" where schema_name='");
		sql.append(schema).append("'");
		if (queryCondition.length() > 0) {
			sql.append(" and ").append(queryCondition);
		}
		sql.append(" order by table_name");
		return database.query(sql.toString());
	}

	public void deleteRow(Row row) throws AppException {
		database.execute(new StringBuffer("drop table ").append(schema).append(".").append(row.getString("TABLE_NAME")).toString());
	}

	public ArrayList getItems() throws AppException {
		RowSet rows = database.query(new StringBuffer("select * from ").append(getTableName()).append(" where schema_name='")
			.append(schema).append("' order by table_name").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			list.add(new ObjectNode(new TableEditor(schema, rows.get(i).getString("TABLE_NAME"), database)));
		}
		return list;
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
				tableDialog = new CreateTableDialog2(schema, database);
			}
		}
		tableDialog.showDialog();
	}

	public ArrayList getFields() throws AppException {
		RowSet rows = database.query(new StringBuffer("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = '")
			.append(getTableName().substring(4).toUpperCase()).append("' and column_name <> 'SCHEMA_NAME'").toString());
		ArrayList fields = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			fields.add(new Field(row.getString("COLUMN_NAME"), row.getInt("DATA_TYPE")));
		}
		return fields;
	}

	public HashMap getColumnLabels() {
		try {
			RowSet rows = database.query(new StringBuffer("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='")
				.append(getTableName().substring(4).toUpperCase()).append("'").toString());
			HashMap map = new HashMap();
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				map.put(row.getString("COLUMN_NAME"), row.getString("COLUMN_COMMENT"));
			}
			return map;
		} catch (AppException e) {
			return null;
		}
	}
}
