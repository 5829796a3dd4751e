package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.ScheduledTask;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.util.ArrayList;

/**
 * V_TASK: the scheduled tasks of every session of the database, one row per task.
 */
public class ConnectionsTable extends Table {

	private AppDatabase manager;

	public ConnectionsTable(AppDatabase mng) {
		manager = mng;
		fields.add(new Field("TASK_NAME", 12));
		fields.add(new Field("CONN_ID", 12));
		fields.add(new Field("SQL_TEXT", 12));
		fields.add(new Field("START_TIME", 12));
		fields.add(new Field("PERIOD", -5));
		fields.add(new Field("RUNNING", 16));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		ArrayList sessions = new ArrayList(manager.sessions.values());
		for (int i = 0; i < sessions.size(); i++) {
			SqlSession session1 = (SqlSession) sessions.get(i);
			if (session1.functions == null) {
				continue;
			}
			ArrayList tasks = new ArrayList(session1.functions.tasks.values());
			for (int j = 0; j < tasks.size(); j++) {
				ScheduledTask task = (ScheduledTask) tasks.get(j);
				Row r = new Row();
				r.set(((Field) rst.fields.get(0)).name, task.taskName);
				r.set(((Field) rst.fields.get(1)).name, session1.sessionName);
				r.set(((Field) rst.fields.get(2)).name, task.sqlText);
				r.set(((Field) rst.fields.get(3)).name, DateUtils.formatDateTime(task.startTime));
				r.set(((Field) rst.fields.get(4)).name, String.valueOf(task.periodSeconds));
				r.set(((Field) rst.fields.get(5)).name, String.valueOf(task.isRunning()));
				rst.add(r);
			}
		}
		return RowSetOps.filter(null, rst, exp);
	}
}
