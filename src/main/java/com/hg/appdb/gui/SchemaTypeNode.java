/*
 * Parent node for every schema of one type, e.g. RAM or JDBC, read from the system view
 * sys.v_<type>_schema. getItems turns each result row into a child SchemaNode, queryRows returns
 * the rows for the data grid with the optional query condition, deleteRow drops a schema, and
 * createRow opens a type-specific creation dialog built on first use. Field definitions and column
 * labels come from the system column views for that same view name, so all of them depend on
 * typeName forming a valid view name.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式类型节点
 * 
 * 按类型进行模式管理的父节点
 * 
 */
public class SchemaTypeNode extends DataPanel {

	// 连接对象
	protected SqlExecutor connection;

	// 类型名称
	protected String typeName;

	// 创建该类型模式的对话框
	public SchemaDialog schemaDialog;

	public SchemaTypeNode(String typeName, SqlExecutor connection) {
		super(connection);
		this.typeName = typeName;
		// Title is the type plus the suffix 模式, e.g. RAM gives RAM模式; a null type gives "null模式".
		this.title = new StringBuffer(String.valueOf(typeName)).append("模式").toString();
		this.connection = connection;
	}

	/**
	 * 获取子节点集合
	 */
	public ArrayList getItems() throws AppException {
		RowSet rows = connection.query(new StringBuffer("select * from sys.v_")
			.append(typeName).append("_schema order by schema_name").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			SchemaNode schema = new SchemaNode(row
				.getString("SCHEMA_NAME"), typeName, connection);
			// For the file-backed types XML, TXT, EXCEL and BIN, the node name is replaced by the
			// FILE_PATH column, or empty when absent.
			if (typeName.equals("XML") || typeName.equals("TXT") || typeName
				.equals("EXCEL") || typeName.equals("BIN")) {
				schema.name = row.getString("FILE_PATH", "");
			}
			list.add(new ObjectNode(schema));
		}
		return list;
	}

	public RowSet queryRows() throws AppException {
		StringBuffer sb = new StringBuffer("select * from sys.v_");
		sb.append(typeName).append("_schema ");

		// e.g. type RAM with condition schema_name='A' gives select * from sys.v_RAM_schema  where
		// schema_name='A' order by schema_name.
		if (queryCondition.length() > 0) {
			sb.append(" where ").append(queryCondition);
		}
		sb.append(" order by schema_name");
		return connection.query(sb.toString());
	}

	public void deleteRow(Row row) throws AppException {
		String sql = new StringBuffer("drop schema ").append(row
			.getString("SCHEMA_NAME")).toString();
		connection.execute(sql);
	}

	public void updateCell(Row row, Field field, Object value)
		throws AppException {
		
	}

	/**
	 * Creates the matching dialog once. Any type not listed leaves schemaDialog null, and createRow would
	 * then throw.
	 */
	private void ensureSchemaDialog() {
		if (schemaDialog == null) {
			if (typeName.equals("XML") || typeName.equals("TXT") || typeName.equals(
				"EXCEL") || typeName.equals("BIN")) {
				schemaDialog = new FileSchemaDialog(typeName, connection);
			} else if (typeName.equals("RAM")) {
				schemaDialog = new RamSchemaEditor(connection);
			} else if (typeName.equals("HTTP")) {
				schemaDialog = new HttpSchemaDialog(connection);
			} else if (typeName.equals("JDBC")) {
				schemaDialog = new JdbcSchemaDialog(connection);
			}
		}
	}

	protected void createRow() {
		// The dialog must exist before showDialog is called, so it is ensured on every call.
		ensureSchemaDialog();
		schemaDialog.showDialog();
	}

	/**
	 * 获取字段的定义集合
	 * 
	 * <p>主要是字段名称和类型</P>
	 */
	public ArrayList getFields() throws AppException {
		StringBuffer sb = new StringBuffer("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_");
		// typeName is appended as given, so it must match the stored case of the view name; RAM
		// gives 'V_RAM_SCHEMA'.
		sb.append(typeName).append("_SCHEMA'");
		RowSet rows = connection.query(sb.toString());
		Row row = null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			row = rows.get(i);
			list.add(new Field(row.getString("COLUMN_NAME"), row
				.getInt("DATA_TYPE")));
		}
		return list;
	}

	/**
	 * 获取字段名称和字段备注对应表
	 */
	public HashMap getColumnLabels() {
		try {
			RowSet rows = connection.query(new StringBuffer(
				"select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_")
				.append(typeName).append("_SCHEMA'").toString());
			HashMap map = new HashMap();
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				map.put(row.getString("COLUMN_NAME"), row.getString(
					"COLUMN_COMMENT"));
			}
			return map;
		} catch (AppException e) {
			// A query error gives null rather than an empty map, so callers must handle null.
			return null;
		}
	}

	/**
	 * Names the same view queryRows reads, e.g. sys.v_JDBC_schema.
	 */
	protected String getTableName() {
		return new StringBuffer("sys.v_").append(typeName).append("_schema").toString();
	}
}
