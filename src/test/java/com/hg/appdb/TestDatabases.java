package com.hg.appdb;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlStatement;

import java.io.File;

/**
 * A fresh database for tests: a DatabaseManager over a temp folder, CREATE DATABASE through its
 * manager session, then a login as the seed user. Statements run behind the trial check, straight
 * through SqlStatement.
 */
public class TestDatabases {
	public static final String USER = "SA";
	public static final String PASSWORD = "sa";

	public static DatabaseManager manager(File dir) throws AppException {
		AppConfig.load();
		DatabaseManager m = new DatabaseManager(dir.getPath());
		m.close();
		return m;
	}

	/** Creates database T under dir and logs in to it. */
	public static SqlSession open(File dir) throws AppException {
		DatabaseManager m = manager(dir);
		m.prepare("", "").executeSql("CREATE DATABASE T");
		return m.executeQuery("T", USER, PASSWORD);
	}

	public static Object run(SqlSession s, String sql) throws AppException {
		SqlStatement st = new SqlStatement(sql);
		st.execute(s);
		return st.result;
	}

	public static RowSet query(SqlSession s, String sql) throws AppException {
		return (RowSet) run(s, sql);
	}
}
