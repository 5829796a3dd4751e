/*
 * Dialog for creating a database user: it collects a name, a password and a schema chosen from
 * sys.v_schema, and builds a create user statement from them. The constructor sets the executor
 * and caption before calling initialize.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserDialog extends EditDialog {
	private static final long serialVersionUID = 1L;
	

	public UserDialog(SqlExecutor executor) {		
		this.executor = executor;
		caption = "用户";
		initialize();
	}

	public void setupSize() {
		setSize(380, 150);
	}
	
	public void addFields() {
		JComboBox schema_list = new JComboBox();
		try {
			// If the schema query fails, the error is dropped and the list stays empty.
			RowSet schemas = executor.query("select schema_name from sys.v_schema");			
			for(int i = 0; i < schemas.size(); i++) {
				Row row = schemas.get(i);
				schema_list.addItem(row.getString("SCHEMA_NAME"));
			}			
		}
		catch(AppException ae) {
		}		
		fields.add(new FormField("name", "名称", new JTextField()));
		fields.add(new FormField("password", "口令", new JPasswordField()));
		fields.add(new FormField("schema", "模式", schema_list));
	}
	
	protected String getObjectName() {
		// The entered user name serves as the object name.
		return getValue("name");
	}
	
	protected String buildSql() {
		StringBuffer sql = new StringBuffer("create user ");		

		// Values are inserted as typed, with no quoting; name u1, password p1 and schema S1 give
		// create user u1 password p1 schema S1.
		sql.append(getValue("name"));
		sql.append(" password ").append(getValue("password"));
		sql.append(" schema ").append(getValue("schema"));
		
		return sql.toString();
	}
}
