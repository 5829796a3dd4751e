/*
 * Exposes the sessions held in AppDatabase.sessions as a read-only table with one row per session,
 * rebuilt on every select and then filtered by the where expression. Columns are filled by
 * position, so the six fields in the constructor and the six sets in selectRows must stay in the
 * same order.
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
import java.util.Set;

public class ConnectionTable extends Table {

	private AppDatabase database;

	public ConnectionTable(AppDatabase db) {
		database = db;
		fields.add(new Field("CONN_ID", Types.VARCHAR));
		fields.add(new Field("CONN_USER", Types.VARCHAR));
		fields.add(new Field("CONN_IP", Types.VARCHAR));
		fields.add(new Field("CONN_TIME", Types.VARCHAR));
		fields.add(new Field("DATABASE", Types.VARCHAR));
		fields.add(new Field("AUTOCOMMIT", Types.BOOLEAN));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		// Column names come from prefixedFields(alias) and may carry the alias prefix, so each
		// value is set through rst.fields by index, not by a literal name.
		RowSet rst = new RowSet(prefixedFields(alias));
		Set<String> keys = database.sessions.keySet();
		for (String key : keys) {
			SqlSession listed = (SqlSession) database.sessions.get(key);
			Row r = new Row();
			r.set(((Field) rst.fields.get(0)).name, listed.sessionName);
			r.set(((Field) rst.fields.get(1)).name, listed.user.name);
			r.set(((Field) rst.fields.get(2)).name, listed.host);
			r.set(((Field) rst.fields.get(3)).name, listed.connectTime);
			r.set(((Field) rst.fields.get(4)).name, listed.database.name);
			r.set(((Field) rst.fields.get(5)).name, listed.isAutoCommit());
			rst.add(r);
		}
		return RowSetOps.filter(null, rst, exp);
	}

}
