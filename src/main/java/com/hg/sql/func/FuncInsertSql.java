/*
 * Generates INSERT statements that would recreate selected rows of a table: calculate resolves
 * owner and table, queries the matching rows and passes them to toSql, which subclasses such as
 * FuncDeleteSql override to emit other statements. The table name is uppercased, and the optional
 * where text is appended to the query as given.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.SqlParser;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncInsertSql extends Function {

	public FuncInsertSql() {
		this.minParam = 1;
		this.maxParam = 2;
		this.defParams.add(new NamedField("table", Types.VARCHAR));
		this.defParams.add(new NamedField("where", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		String    tableName;
		String    whereClause;
		String    query;
		String    owner;
		
		tableName = ParamUtils.get(args, "table", "").toUpperCase();
		owner     = "";
		// A dot after position 0 splits "hr.emp" into owner HR and table EMP; otherwise the owner
		// comes from the session's resolveSchema.
		if (tableName.indexOf(".")>0) {
			owner     = tableName.substring(0, tableName.indexOf("."));
			tableName = tableName.substring(tableName.indexOf(".")+1); 
		} else {
			// Who is the current user?
			owner = this.conn.resolveSchema("");
		}
		
		query     = "select * from "+owner+"."+tableName;
		
		whereClause = ParamUtils.get(args, "where", "");
		if (whereClause.length() > 0) {
			query = query + " where " + whereClause;
		}
		try {
			return toSql(this.conn.queryRowSet(query), owner+"."+tableName);
		} catch (Exception e) {
			return "";
		}

	}
	
	/**
	 * Builds the column header once, then one statement per row; for HR.EMP with columns ID and
	 * NAME and two rows it returns two lines of the form "insert into HR.EMP (ID, NAME) values
	 * (...);".
	 */
	protected String toSql(RowSet rows, String tableName) throws AppException {
		StringBuffer sql	   = new StringBuffer();
		StringBuffer header = new StringBuffer();
		Field        field;
		Row row;
		
		
		header.append("insert into ");
		header.append(tableName);
		header.append(" (");
		
		// HEADER
		
		for(int i=0;i<rows.fields.size(); i++) {
			if (i > 0)
				header.append(", ");
			field = (Field) rows.fields.get(i);
			header.append(field.getShortName());
		}
		header.append(") values (");
		
		
		
		
		for (int i=0;i<rows.size(); i++) {
			sql.append(header);
			row = rows.get(i);
			
			for(int j=0;j<rows.fields.size();j++) {
				if (j > 0)
					sql.append(", ");
				
				field = (Field) rows.fields.get(j);
				// Every value is read as a string and goes through the same SqlParser.quote call,
				// whatever the column's type.
				sql.append(SqlParser.quote(row.getString(field.name, ""))); 
			}
			sql.append(");\n");
		}
		return sql.toString();
	}

}
