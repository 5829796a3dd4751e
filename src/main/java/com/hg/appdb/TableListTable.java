package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.SqlSession;

import java.sql.Types;
import java.util.Iterator;

/**
 * V_JDBC_TABLE: every table of every JDBC schema with its table in the outside database; tables
 * loaded from the database's metadata have no catalogue rows, so they are listed from memory.
 */
public class TableListTable extends ColumnsTable {

	public TableListTable(AppDatabase db) {
		super(db);
		// The columns set up by ColumnsTable are dropped, so this table has exactly these three.
		fields.clear();
		fields.add(new Field("SCHEMA_NAME", Types.VARCHAR));
		fields.add(new Field("TABLE_NAME", Types.VARCHAR));
		fields.add(new Field("DB_TABLE", Types.VARCHAR));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		for (Iterator i = jdbcTables().iterator(); i.hasNext();) {
			JdbcTable t = (JdbcTable) i.next();
			Row r = new Row();
			// Values are set by column position, so their order must match the order of the fields
			// added in the constructor.
			r.set(((Field) rst.fields.get(0)).name, t.schema.schemaName);
			r.set(((Field) rst.fields.get(1)).name, t.tableName);
			r.set(((Field) rst.fields.get(2)).name, t.dbTable);
			rst.add(r);
		}
		// Every row is built first; only then is exp applied to the whole set.
		return RowSetOps.filter(null, rst, exp);
	}
}
