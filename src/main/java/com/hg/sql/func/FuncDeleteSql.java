package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

public class FuncDeleteSql extends FuncInsertSql {

	public FuncDeleteSql() {
		super();
	}

	protected String toSql(RowSet rows, String tableName) throws AppException {
		StringBuffer whereTail	 = new StringBuffer();
		StringBuffer deleteHead = new StringBuffer();

		deleteHead.append("delete from ");
		deleteHead.append(tableName);
		deleteHead.append(" where ");

		for (int i=0;i<rows.size(); i++) {
			whereTail.append(deleteHead);
			whereTail.append(Row.toFilterStr(rows.get(i), true));
			whereTail.append(";\n");
		}
		return whereTail.toString();
	}
}
