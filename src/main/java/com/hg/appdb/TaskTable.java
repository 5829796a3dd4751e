/*
 * Builds a virtual table of scheduled tasks by walking a snapshot of the database's sessions and,
 * for each session with a function set, a snapshot of its tasks. Each task becomes one row, and
 * the rows are filtered by RowSetOps.filter without a session.
 */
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

import java.sql.Types;
import java.util.ArrayList;

/**
 * V_TASK: the scheduled tasks of every session of the database, one row per task.
 */
public class TaskTable extends Table {

	private AppDatabase database;

	public TaskTable(AppDatabase db) {
		database = db;
		fields.add(new Field("TASK_NAME", Types.VARCHAR));
		fields.add(new Field("CONN_ID", Types.VARCHAR));
		fields.add(new Field("SQL_TEXT", Types.VARCHAR));
		fields.add(new Field("START_TIME", Types.VARCHAR));
		fields.add(new Field("PERIOD", Types.BIGINT));
		fields.add(new Field("RUNNING", Types.BOOLEAN));
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		ArrayList sessions = new ArrayList(database.sessions.values());
		for (int i = 0; i < sessions.size(); i++) {
			SqlSession owner = (SqlSession) sessions.get(i);
			// A session with no function set has no tasks and is skipped.
			if (owner.functions == null) {
				continue;
			}
			ArrayList tasks = new ArrayList(owner.functions.tasks.values());
			for (int j = 0; j < tasks.size(); j++) {
				ScheduledTask task = (ScheduledTask) tasks.get(j);
				Row r = new Row();
				r.set(((Field) rst.fields.get(0)).name, task.taskName);
				// CONN_ID is the owning session's name, so tasks of the same session share it.
				r.set(((Field) rst.fields.get(1)).name, owner.sessionName);
				r.set(((Field) rst.fields.get(2)).name, task.sqlText);
				// Values are stored as text: the start time through DateUtils.formatDateTime, the
				// period in seconds and the running flag as "true" or "false".
				r.set(((Field) rst.fields.get(3)).name, DateUtils.formatDateTime(task.startTime));
				r.set(((Field) rst.fields.get(4)).name, String.valueOf(task.periodSeconds));
				r.set(((Field) rst.fields.get(5)).name, String.valueOf(task.isRunning()));
				rst.add(r);
			}
		}
		return RowSetOps.filter(null, rst, exp);
	}
}
