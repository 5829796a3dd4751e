/*
 * Lists the stored procedures of one schema from sys.v_procedure, both as data rows and as child
 * tree nodes. queryRows and getItems query the same view, and only queryRows applies the inherited
 * queryCondition. deleteRow drops a procedure by name. createRow opens a ProcedureDialog that is
 * built once and reused. The field metadata and labels come from the system views that describe
 * V_PROCEDURE.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 存储过程的界面结构
 */
public class ProcedureList extends DataPanel {
	public SchemaNode schema;
	private ProcedureDialog procedureDialog;

	public ProcedureList(SchemaNode schema, SqlExecutor database) {
		super();
		this.title = "存储过程";
		this.schema = schema;
		this.database = database;
	}

	public RowSet queryRows() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("select * from sys.v_procedure where schema_name='");
		// The schema node is appended through its toString form, and the condition text is
		// appended verbatim after an and.
		strBuffer.append(this.schema);
		strBuffer.append("'");

		if (queryCondition.length() > 0) {
			strBuffer.append(" and ");
			strBuffer.append(queryCondition);
		}

		strBuffer.append(" order by proc_name");

		return database.query(strBuffer.toString());
	}

	public void deleteRow(Row row) throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("drop procedure ");
		strBuffer.append(this.schema);
		strBuffer.append(".");
		strBuffer.append(row.getString("PROC_NAME"));

		database.execute(strBuffer.toString());
	}

	/**
	 * Cell edits are ignored here, and nothing is written back.
	 */
	public void updateCell(Row row, Field field, Object value)
			throws AppException {
	}

	public ArrayList getItems() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("select * from sys.v_procedure where schema_name='");
		strBuffer.append(this.schema);
		strBuffer.append("' order by proc_name");

		RowSet rows = database.query(strBuffer.toString());
		ArrayList panels = new ArrayList();

		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			String procName = row.getString("PROC_NAME");
			ProcParamPanel paramPanel = new ProcParamPanel(this.schema,
					procName, this.database);
			// Each procedure becomes a tree node that wraps a ProcParamPanel built from the schema
			// and the procedure name.
			ObjectNode node = new ObjectNode(paramPanel);

			panels.add(node);
		}

		return panels;
	}

	private void ensureProcedureDialog() {
		// The dialog is created on first use and kept, so later calls to createRow reuse it.
		if (this.procedureDialog == null) {
			this.procedureDialog = new ProcedureDialog(this.schema, this.database);
		}
	}

	protected void createRow() {
		this.ensureProcedureDialog();
		this.procedureDialog.openNew();
	}

	public ArrayList getFields() throws AppException {
		StringBuffer strBuffer = new StringBuffer();

		// SCHEMA_NAME is left out because every listed row already belongs to the chosen schema.
		strBuffer
				.append("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_PROCEDURE' and column_name <> 'SCHEMA_NAME'");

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
					.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_PROCEDURE'");
			HashMap map = new HashMap();

			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);

				map.put(row.getString("COLUMN_NAME"),
						row.getString("COLUMN_COMMENT"));
			}

			return map;
		} catch (AppException e) {
		}

		// This line is reached only when the query fails: the exception is dropped, and callers
		// get null rather than a map.
		return null;
	}

	protected String getTableName() {
		return "sys.v_procedure";
	}
}
