/*
 * Each query filters on schema_name and sorts by name; tree children and drop statements take the
 * object name from each row. Column types come from the view's entry in sys.v_view_column and
 * labels from sys.v_dic_column, both looked up under the SYS schema. Subclasses change the source
 * view through getTableName and the child panel through createItem.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式下一类对象（表、视图、序列）的列表：行来自系统视图sys.v_<kind>，名称列是<KIND>_NAME
 */
public class SchemaObjectList extends DataPanel {
	public SchemaNode schema;

	// 对象类型，如view，用于系统视图、名称列和drop语句
	protected String kind;

	public SchemaObjectList(SchemaNode schema, SqlExecutor database, String title, String kind) {
		super();
		this.title = title;
		this.schema = schema;
		this.database = database;
		this.kind = kind;
		editable = false;
	}

	protected String getTableName() {
		return "sys.v_" + kind;
	}

	private String nameColumn() {
		return kind.toUpperCase() + "_NAME";
	}

	public RowSet queryRows() throws AppException {
		StringBuffer sql = new StringBuffer("select * from ").append(getTableName()).append(" where schema_name='");
		sql.append(schema).append("'");
		// An empty condition lists everything; otherwise it is ANDed onto the schema filter as raw
		// SQL text.
		if (queryCondition.length() > 0) {
			sql.append(" and ").append(queryCondition);
		}
		sql.append(" order by ").append(kind).append("_name");
		return database.query(sql.toString());
	}

	public void deleteRow(Row row) throws AppException {
		// For example kind view, a schema that prints as S and row name V1 give "drop view S.V1".
		database.execute(new StringBuffer("drop ").append(kind).append(" ").append(schema).append(".")
			.append(row.getString(nameColumn())).toString());
	}

	public ArrayList getItems() throws AppException {
		// Unlike queryRows this ignores queryCondition, so the tree shows every object whatever
		// the grid is filtered by.
		RowSet rows = database.query(new StringBuffer("select * from ").append(getTableName()).append(" where schema_name='")
			.append(schema).append("' order by ").append(kind).append("_name").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			list.add(new ObjectNode(createItem(rows.get(i).getString(nameColumn()))));
		}
		return list;
	}

	/**
	 * The tree node's panel of one object.
	 */
	protected DataPanel createItem(String name) {
		return new EmptyNode(name, database);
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

	/**
	 * A failed lookup gives null rather than an exception.
	 */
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
