package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.util.Set;

/**
 * Lists the sessions currently held by the AppDatabase, one row per session; the rows are built on
 * each query, not stored.
 */
public class ConnectionTable extends Table {

	private AppDatabase manager;

	public ConnectionTable(AppDatabase mng) {
		manager = mng;
		fields.add(new Field("CONN_ID", 12));
		fields.add(new Field("CONN_USER", 12));
		fields.add(new Field("CONN_IP", 12));
		fields.add(new Field("CONN_TIME", 12));
		fields.add(new Field("DATABASE", 12));
		fields.add(new Field("AUTOCOMMIT", 16));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		Set<String> keys = manager.sessions.keySet();
		for (String key : keys) {
			SqlSession session1 = (SqlSession) manager.sessions.get(key);
			Row r = new Row();
			// Values go in by column position, so the order here must match the field order set up
			// in the constructor.
			r.set(((Field) rst.fields.get(0)).name, session1.sessionName);
			r.set(((Field) rst.fields.get(1)).name, session1.user.name);
			r.set(((Field) rst.fields.get(2)).name, session1.host);
			r.set(((Field) rst.fields.get(3)).name, session1.connectTime);
			r.set(((Field) rst.fields.get(4)).name, session1.database.name);
			r.set(((Field) rst.fields.get(5)).name, session1.isAutoCommit());
			rst.add(r);
		}
		// The filter runs after every session has become a row, so the condition can test any
		// column.
		return RowSetOps.filter(null, rst, exp);
	}

}
