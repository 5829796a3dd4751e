/*
 * Lists the keys of the database's statement pool as a one-column virtual table. Each call builds
 * fresh rows from a snapshot of the key set, then passes them to RowSetOps.filter with no session.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.sql.Types;
import java.util.ArrayList;

/**
 * V_CACHE_SQL: the statement texts held in the database's statement pool, one row each.
 */
public class CacheSqlTable extends Table {

	private AppDatabase database;

	public CacheSqlTable(AppDatabase db) {
		database = db;
		fields.add(new Field("SQL_TEXT", Types.VARCHAR));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		// The keys are copied into a list first, so building rows does not iterate the live pool
		// map.
		ArrayList keys = new ArrayList(database.pool.keySet());
		for (int i = 0; i < keys.size(); i++) {
			Row r = new Row();
			r.set(((Field) rst.fields.get(0)).name, keys.get(i));
			rst.add(r);
		}
		return RowSetOps.filter(null, rst, exp);
	}
}
