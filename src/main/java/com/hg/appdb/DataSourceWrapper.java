package com.hg.appdb;

import com.hg.sql.ScriptSession;
import com.hg.sql.SqlExecutor;

/**
 * Runs scripts through the given SqlExecutor.
 */
public class DataSourceWrapper extends ScriptSession {

	public DataSourceWrapper(SqlExecutor handler) {
		this.handler = handler;
	}

}
