/*
 * Read-only panel listing one stored procedure's parameters from sys.v_proc_param, with title as
 * the procedure name and schema as the schema name. Creating, deleting and querying are switched
 * off. getItems wraps each parameter as a NodeItem, and column headers come from the data
 * dictionary comments for that view.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcParamPanel extends DataPanel {
	public SchemaNode schema;
	
	
	public ProcParamPanel(SchemaNode schema, String title, SqlExecutor database){
		super();
		this.schema = schema;
		this.title = title;
		this.database = database;
		canCreate = false;
		canDelete = false;
		canQuery = false;
	}
	
	public RowSet queryRows() throws AppException{
		StringBuffer sqlBuffer = new StringBuffer("select PARAM_NAME, DATA_TYPE ");
		// Appending schema uses its string form inside the quoted literal.
		sqlBuffer.append(" from sys.v_proc_param where schema_name='").append(schema).append("' and ");
		sqlBuffer.append("proc_name='").append(title).append("' ");
		// The condition follows directly after the proc_name clause and a space, so it must start
		// with its own connector, such as and.
		if(queryCondition.length()>0){
			sqlBuffer.append(queryCondition);
		}
		return database.query(sqlBuffer.toString());
    }
	
	public ArrayList getItems() throws AppException{
		RowSet procParams = database.query(new StringBuffer("select PARAM_NAME, DATA_TYPE ").
				append("from sys.v_proc_param where schema_name='").
				append(schema).append("' and ").append("proc_name='").
				append(title).append("'").toString());
		ArrayList items = new ArrayList();
		
		for(int i=0;i<procParams.size();i++){
			Row row = procParams.get(i);
			String name = row.getString("PARAM_NAME");
			items.add(new ObjectNode(new NodeItem(name,row.getString("DATA_TYPE"),database)));
		}
		return items;
	}
	
	public HashMap getColumnLabels(){
		try{
			RowSet tableRows = database.query("select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_PROC_PARAM'");
			HashMap columnLabels = new HashMap();
			for(int i=0;i<tableRows.size();i++){
				Row tableRow = tableRows.get(i);
				columnLabels.put(tableRow.getString("COLUMN_NAME"),tableRow.getString("COLUMN_COMMENT"));
			}
			return columnLabels;
		}catch(AppException ae){
			return null;
		}
	}

}
