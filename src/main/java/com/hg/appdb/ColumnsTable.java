/*
 * Builds a virtual table of column metadata from the JDBC schemas loaded in memory. jdbcTables
 * walks the database's schemas and their tables, selectRows emits one row per field of each table
 * found, and the result is filtered by RowSetOps.filter without a session. TableListTable reuses
 * jdbcTables for its one-row-per-table listing.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * V_JDBC_TABLE_COLUMN: the columns of every table of every JDBC schema, with their type code and
 * name and the column expression in the outside database.
 */
public class ColumnsTable extends Table {

	protected AppDatabase database;

	public ColumnsTable(AppDatabase db) {
		database = db;
		fields.add(new Field("SCHEMA_NAME", Types.VARCHAR));
		fields.add(new Field("TABLE_NAME", Types.VARCHAR));
		fields.add(new Field("COLUMN_NAME", Types.VARCHAR));
		fields.add(new Field("DATA_TYPE", Types.INTEGER));
		fields.add(new Field("DATA_TYPE_NAME", Types.VARCHAR));
		fields.add(new Field("FIELD_EXP", Types.VARCHAR));
	}

	/**
	 * Collects only JdbcTable objects from JdbcDatabase schemas; other schema kinds, and other
	 * table kinds inside a JDBC schema, are skipped.
	 */
	protected ArrayList jdbcTables() {
		ArrayList list = new ArrayList();
		for (Iterator i = database.schemas.values().iterator(); i.hasNext();) {
			Object schema = i.next();
			if (schema instanceof JdbcDatabase) {
				for (Iterator j = ((JdbcDatabase) schema).tables.values().iterator(); j.hasNext();) {
					Object t = j.next();
					if (t instanceof JdbcTable) {
						list.add(t);
					}
				}
			}
		}
		return list;
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		// Field names come from prefixedFields(alias), so values are set through rst.fields by
		// position rather than by the bare column names.
		RowSet rst = new RowSet(prefixedFields(alias));
		for (Iterator i = jdbcTables().iterator(); i.hasNext();) {
			JdbcTable t = (JdbcTable) i.next();
			for (int k = 0; k < t.fields.size(); k++) {
				Field f = (Field) t.fields.get(k);
				Row r = new Row();
				r.set(((Field) rst.fields.get(0)).name, t.schema.schemaName);
				r.set(((Field) rst.fields.get(1)).name, t.tableName);
				r.set(((Field) rst.fields.get(2)).name, f.name);
				// The type code is stored as its decimal text, e.g. Types.INTEGER becomes "4".
				r.set(((Field) rst.fields.get(3)).name, String.valueOf(f.type));
				r.set(((Field) rst.fields.get(4)).name, typeName(f.type));
				// FIELD_EXP is the field's alias when it has a non-empty one, else its name.
				r.set(((Field) rst.fields.get(5)).name, JdbcTable.column(f));
				rst.add(r);
			}
		}
		return RowSetOps.filter(null, rst, exp);
	}

	// the java.sql.Types name that CREATE TABLE takes; VARCHAR for a code it has no name for
	private static String typeName(int type) {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "VARCHAR";
		}
	}
}
