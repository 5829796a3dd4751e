/*
 * Data node for one view in a schema. It reads the view's rows with an optional condition, lists
 * its columns as child field nodes, and loads column types and comments from the system views
 * sys.v_view_column and sys.v_dic_column. The constructor turns off creating and deleting rows.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视图数据管理节点
 * 
 */
public class ViewDataPanel extends DataPanel {

	// 视图所在的模式
	public SchemaNode schema;

	public ViewDataPanel(SchemaNode schema, String name, SqlExecutor db) {
		this.schema = schema;
		this.title = name;
		database = db;
		canCreate = false;
		canDelete = false;
	}

	/**
	 * 查询视图内容
	 */
	public RowSet queryRows() throws AppException {
		StringBuffer sb = new StringBuffer("select * from ");
		// The schema is appended through its string form here and in getItems and getColumnLabels,
		// while getFields and getTableName use schema.title; e.g. S.V with condition A>1 gives
		// select * from S.V where A>1.
		sb.append(schema).append(".").append(title);
		if (queryCondition.length() > 0) {
			sb.append(" where ").append(queryCondition);
		}

		return database.query(sb.toString());
	}

	/**
	 * 获取视图的字段集合
	 */
	public ArrayList getItems() throws AppException {
		RowSet rows = database.query(new StringBuffer("select * from sys.v_view_column where schema_name='").append(
			schema).append("' and view_name='").append(title).append("'").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			String field = rows.get(i).getString("COLUMN_NAME");
			// Every child field node is given VARCHAR, whatever the view column's real type.
			list.add(new ObjectNode(new FieldNode(field, Types.VARCHAR,
				database)));
		}
		return list;
	}

	/**
	 * 获取字段的定义集合
	 * 
	 * 主要是字段名称和类型
	 */
	public ArrayList getFields() throws AppException {
		StringBuffer sb = new StringBuffer(
			"select column_name, data_type from sys.v_view_column where schema_name='");
		sb.append(schema.title).append("' and view_name = '").append(title)
			.append("'");
		// The SCHEMA_NAME column is left out of the field definitions.
		sb.append(" and column_name <> 'SCHEMA_NAME'");

		RowSet rows = database.query(sb.toString());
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
			RowSet rows = database.query(new StringBuffer(
				"select column_name, column_comment from sys.v_dic_column where schema_name='")
				.append(schema).append("' and table_name='").append(title)
				.append("'").toString());
			HashMap map = new HashMap();
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				map.put(row.getString("COLUMN_NAME"), row.getString(
					"COLUMN_COMMENT"));
			}
			return map;
		} catch (AppException e) {
			// A query error gives null, not an empty map, so callers must check for it.
			return null;
		}
	}

	/**
	 * Qualified name built from the schema title and view name, e.g. S.V.
	 */
	protected String getTableName() {
		return new StringBuffer(String.valueOf(this.schema.title)).append(".").append(
			this.title).toString();
	}
}
