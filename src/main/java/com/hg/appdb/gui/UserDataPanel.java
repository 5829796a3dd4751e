/*
 * DataPanel for database users: it lists user name and schema from the sys.v_user view, deletes
 * users with drop user, and creates them through a UserDialog. Column labels come from column
 * comments in sys.v_dic_column and query fields from sys.v_view_column, both for the SYS V_USER
 * view. Cell edits are ignored because updateCell does nothing.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDataPanel extends DataPanel {
	
	private UserDialog userDialog;
	
	/**
	 * Sets title and database directly instead of chaining the base constructor, so selectable
	 * stays false.
	 */
	public UserDataPanel(SqlExecutor database) {
		this.title = "用户";
		this.database = database;
	}
	
	public RowSet queryRows() throws AppException { 
		StringBuffer sql = new StringBuffer("select user_name, schema_name from sys.v_user");
		// The condition from the query dialog is appended as-is; when empty all users are listed,
		// ordered by name.
		if(queryCondition.length() > 0)
			sql.append(" where ").append(queryCondition);
		sql.append(" order by user_name");
		return database.query(sql.toString());
	}

	public void deleteRow(Row row) throws AppException { 
		// The name comes from the row's USER_NAME column, with the upper-case key the query
		// returns.
		database.execute("drop user " + row.getString("USER_NAME"));
	}

	public void updateCell(Row row, Field field, Object value) throws AppException { 
	}

	public ArrayList getItems() throws AppException { 
		// Items ignore queryCondition and ordering; each user becomes an ObjectNode wrapping an
		// EmptyNode named after the user.
		RowSet rowSet = database.query("select user_name, schema_name from sys.v_user");
		ArrayList children = new ArrayList();
		for(int i = 0; i < rowSet.size(); i++) {
			Row row = rowSet.get(i);
			String name = row.getString("USER_NAME");
			EmptyNode node = new EmptyNode(name, database);
			children.add(new ObjectNode(node));
		}
		return children;
	}

	public ArrayList getFields() throws AppException {
		StringBuffer sql = new StringBuffer("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name='V_USER'");
		// SCHEMA_NAME is left out, so the query dialog offers only the other V_USER columns.
		sql.append(" and column_name <> 'SCHEMA_NAME'");
		RowSet rowSet = database.query(sql.toString());
		ArrayList fields = new ArrayList();
		for(int i = 0; i < rowSet.size(); i++) {
			Row row = rowSet.get(i);
			String name = row.getString("COLUMN_NAME");
			// Each column becomes a Field with the type number from DATA_TYPE.
			int type = row.getInt("DATA_TYPE");
			fields.add(new Field(name, type));
		}
		return fields;
	}
	
	private void ensureUserDialog() {
		if(userDialog == null)
			userDialog = new UserDialog(database);
	}
	
	protected void createRow() {		
		ensureUserDialog();
		// CreateAction refreshes the panel right after this returns; CreateMenuAction does not.
		userDialog.openNew();
	}
	
	public HashMap getColumnLabels() {
		try {
			HashMap labels = new HashMap();
			// Labels are keyed by the same upper-case column names the table model looks up.
			RowSet rowSet = database.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_USER'");
			for(int i = 0; i < rowSet.size(); i++) {
				Row row = rowSet.get(i);
				labels.put(row.getString("COLUMN_NAME"), row.getString("COLUMN_COMMENT"));
			}
			return labels;
		}
		catch(AppException ae) {
			// On failure the method returns null, which the table model treats as no labels, so
			// raw column names are shown.
			return null;
		}
	}
	
	protected String getTableName() {
		// Name passed to the query dialog when it is first built.
		return "sys.v_user";
	}
}
