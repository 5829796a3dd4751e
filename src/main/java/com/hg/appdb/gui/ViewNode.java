package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式下的视图列表，视图由SQL命令面板的"存为视图"创建
 */
public class ViewNode extends DataPanel {
	public SchemaNode schema;

	public ViewNode(SchemaNode schema, SqlExecutor database) {
		super();
		this.title = "视图";
		this.schema = schema;
		this.database = database;
		canCreate = false;
		editable = false;
	}

	public RowSet queryRows() throws AppException {
		StringBuffer sql = new StringBuffer("select * from sys.v_view where schema_name='");
		sql.append(schema).append("'");
		if (queryCondition.length() > 0) {
			sql.append(" and ").append(queryCondition);
		}
		sql.append(" order by view_name");
		return database.query(sql.toString());
	}

	public void deleteRow(Row row) throws AppException {
		database.execute(new StringBuffer("drop view ").append(schema).append(".").append(row.getString("VIEW_NAME")).toString());
	}

	public ArrayList getItems() throws AppException {
		RowSet rows = database.query(new StringBuffer("select * from sys.v_view where schema_name='").append(schema)
			.append("' order by view_name").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			list.add(new ObjectNode(new ViewNode2(schema, rows.get(i).getString("VIEW_NAME"), database)));
		}
		return list;
	}

	public ArrayList getFields() throws AppException {
		RowSet rows = database.query("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_VIEW' and column_name <> 'SCHEMA_NAME'");
		ArrayList fields = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			fields.add(new Field(row.getString("COLUMN_NAME"), row.getInt("DATA_TYPE")));
		}
		return fields;
	}

	public HashMap getColumnLabels() {
		try {
			RowSet rows = database.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_VIEW'");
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

	protected String getTableName() {
		return "sys.v_view";
	}
}
