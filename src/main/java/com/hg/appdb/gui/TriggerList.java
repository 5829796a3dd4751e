/*
 * Lists the triggers of one schema from sys.v_trigger, both as data rows and as tree nodes. The
 * list can be narrowed to one table through filter. queryRows applies filter and the inherited
 * queryCondition, while getItems lists every trigger in the schema. deleteRow drops a trigger by
 * name. createRow opens a TriggerDialog built once with the schema and filter. The field metadata
 * and labels come from the system views that describe V_TRIGGER.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 触发器的界面结构
 */
public class TriggerList extends DataPanel {
	public SchemaNode schema;
	private TriggerDialog triggerDialog;
	/**
	 * An empty value means every table. The value is passed when the dialog is first created, so
	 * later changes do not reach a dialog that already exists.
	 */
	public String filter = "";

	public TriggerList(SchemaNode schema, SqlExecutor database) {
		super();
		this.title = "触发器";
		this.schema = schema;
		this.database = database;
	}

	public RowSet queryRows() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("select * from sys.v_trigger where schema_name='");
		strBuffer.append(this.schema);
		strBuffer.append("' ");

		// A table filter keeps the table's triggers only; an empty condition adds no clause.
		if (filter.length() > 0) {
			strBuffer.append(" and table_name='").append(filter).append("'");
		}
		if (queryCondition.length() > 0) {
			strBuffer.append(" and ");
			strBuffer.append(queryCondition);
		}

		strBuffer.append(" order by trigger_name");

		return database.query(strBuffer.toString());
	}

	public void deleteRow(Row row) throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("drop trigger ");
		strBuffer.append(this.schema);
		strBuffer.append(".");
		strBuffer.append(row.getString("TRIGGER_NAME"));

		database.execute(strBuffer.toString());
	}

	/**
	 * Cell edits are ignored.
	 */
	public void updateCell(Row row, Field field, Object value)
			throws AppException {
	}

	public ArrayList getItems() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("select * from sys.v_trigger where schema_name='");
		strBuffer.append(this.schema);
		// getItems ignores both filter and queryCondition, so the tree shows every trigger in the
		// schema.
		strBuffer.append("' order by trigger_name");

		RowSet rows = database.query(strBuffer.toString());
		ArrayList panels = new ArrayList();

		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			String triggerName = row.getString("TRIGGER_NAME");
			// Each trigger becomes a tree node over a plain DataPanel built from the database, the
			// trigger name and true.
			DataPanel panel = new DataPanel(this.database, triggerName, true);
			ObjectNode node = new ObjectNode(panel);

			panels.add(node);
		}

		return panels;
	}

	private void ensureTriggerDialog() {
		if (this.triggerDialog == null) {
			this.triggerDialog = new TriggerDialog(this.schema, this.filter,
					this.database);
		}
	}

	protected void createRow() {
		this.ensureTriggerDialog();
		this.triggerDialog.openNew();
	}

	public ArrayList getFields() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		// SCHEMA_NAME is left out because the list is already limited to one schema.
		strBuffer
				.append("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_TRIGGER' and column_name <> 'SCHEMA_NAME'");

		RowSet rows = database.query(strBuffer.toString());
		ArrayList fields = new ArrayList();

		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			String fieldName = row.getString("COLUMN_NAME");
			int dataType = row.getInt("DATA_TYPE");
			Field field = new Field(fieldName, dataType);

			fields.add(field);
		}

		return fields;
	}

	public HashMap getColumnLabels() {
		try {
			RowSet rows = database
					.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_TRIGGER'");
			HashMap map = new HashMap();

			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);

				map.put(row.getString("COLUMN_NAME"),
						row.getString("COLUMN_COMMENT"));
			}

			return map;
		} catch (AppException e) {
		}

		// This line is reached only when the query fails: the exception is dropped, and null is
		// returned.
		return null;
	}

	protected String getTableName() {
		return "sys.v_trigger";
	}
}
