package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.ScriptSession;
import com.hg.sql.SqlEngine;

import java.sql.Types;

/**
 * Runs scripts through the given SqlEngine.
 */
public class ManagerSession extends ScriptSession {

	public ManagerSession(SqlEngine handler) {
		// Every statement goes to the handler; for DatabaseManager that means CREATE, DROP and
		// ALTER DATABASE.
		this.handler = handler;
	}

	/**
	 * Like an empty statement, a finished script leaves an empty text result.
	 */
	public void executeSql(String sql) throws AppException {
		super.executeSql(sql);
		result = "";
		resultType = Types.VARCHAR;
	}

	/**
	 * A manager session holds no database and no pending changes, so there is nothing to end.
	 */
	public void disconnect() {
		result = null;
	}

}
