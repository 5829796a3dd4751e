/*
 * Reuses FuncInsertSql's argument handling and query, overriding only toSql so each selected row
 * becomes a delete statement filtered by Row.toFilterStr on that row.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

public class FuncDeleteSql extends FuncInsertSql {

	public FuncDeleteSql() {
		super();
	}

	protected String toSql(RowSet rows, String tableName) throws AppException {
		StringBuffer sql	 = new StringBuffer();
		StringBuffer deleteHead = new StringBuffer();

		deleteHead.append("delete from ");
		deleteHead.append(tableName);
		deleteHead.append(" where ");

		for (int i=0;i<rows.size(); i++) {
			sql.append(deleteHead);
			// Each row produces its own statement, ended by ";\n".
			sql.append(Row.toFilterStr(rows.get(i), true));
			sql.append(";\n");
		}
		return sql.toString();
	}
}
