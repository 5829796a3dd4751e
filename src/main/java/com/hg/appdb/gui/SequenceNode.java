package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式下的序列列表
 */
public class SequenceNode extends DataPanel {
	public SchemaNode schema;

	public SequenceNode(SchemaNode schema, SqlExecutor database) {
		super();
		this.title = "序列";
		this.schema = schema;
		this.database = database;
		canCreate = false;
		editable = false;
	}

	public RowSet queryRows() throws AppException {
		StringBuffer sql = new StringBuffer("select * from sys.v_sequence where schema_name='");
		sql.append(schema).append("'");
		if (queryCondition.length() > 0) {
			sql.append(" and ").append(queryCondition);
		}
		sql.append(" order by sequence_name");
		return database.query(sql.toString());
	}

	public void deleteRow(Row row) throws AppException {
		database.execute(new StringBuffer("drop sequence ").append(schema).append(".").append(row.getString("SEQUENCE_NAME")).toString());
	}

	public ArrayList getItems() throws AppException {
		RowSet rows = database.query(new StringBuffer("select * from sys.v_sequence where schema_name='").append(schema)
			.append("' order by sequence_name").toString());
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			list.add(new ObjectNode(new EmptyNode(rows.get(i).getString("SEQUENCE_NAME"), database)));
		}
		return list;
	}

	public ArrayList getFields() throws AppException {
		RowSet rows = database.query("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_SEQUENCE' and column_name <> 'SCHEMA_NAME'");
		ArrayList fields = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			fields.add(new Field(row.getString("COLUMN_NAME"), row.getInt("DATA_TYPE")));
		}
		return fields;
	}

	public HashMap getColumnLabels() {
		try {
			RowSet rows = database.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_SEQUENCE'");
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
		return "sys.v_sequence";
	}
}
