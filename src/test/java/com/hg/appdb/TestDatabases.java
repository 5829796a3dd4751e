package com.hg.appdb;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.SqlParser;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlStatement;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A fresh database for tests: a DatabaseManager over a temp folder, CREATE DATABASE through its
 * manager session, then a login as the seed user. Statements run behind the trial check, straight
 * through SqlStatement. Test classes that extend it get database T open in session s.
 */
public class TestDatabases {
	public static final String USER = "SA";
	public static final String PASSWORD = "sa";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected DatabaseManager mgr;
	protected SqlSession s;

	/**
	 * Loads the configuration, then the databases found under dir.
	 */
	public static DatabaseManager manager(File dir) throws AppException {
		AppConfig.load();
		DatabaseManager m = new DatabaseManager(dir.getPath());
		m.load();
		return m;
	}

	/** Creates database T under dir and logs in to it. */
	public static SqlSession open(File dir) throws AppException {
		return open(manager(dir));
	}

	private static SqlSession open(DatabaseManager m) throws AppException {
		// The manager session takes an empty user and password.
		m.openManagerSession("", "").executeSql("CREATE DATABASE T");
		return m.login("T", USER, PASSWORD);
	}

	/**
	 * Only the first statement of sql runs. The result is what the statement left: a RowSet for a
	 * select, and for a write the count of rows as "1".
	 */
	public static Object run(SqlSession s, String sql) throws AppException {
		SqlStatement st = new SqlStatement(SqlParser.parse(sql)[0]);
		st.execute(s);
		return st.result;
	}

	public static RowSet query(SqlSession s, String sql) throws AppException {
		return (RowSet) run(s, sql);
	}

	@Before
	public void openT() throws AppException {
		mgr = manager(tmp.getRoot());
		s = open(mgr);
	}

	@After
	public void shut() {
		mgr.shutdown();
	}

	// a restart: the catalogue and the files are read again
	protected void reopen() throws AppException {
		// The old manager is shut down before a new one reads the same folder.
		mgr.shutdown();
		mgr = manager(tmp.getRoot());
		s = mgr.login("T", USER, PASSWORD);
	}

	protected Object run(String sql) throws AppException {
		return run(s, sql);
	}

	// rows as "v:v,v:v" in the order of the select list
	protected String rows(String sql) throws AppException {
		RowSet rs = query(s, sql);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rs.size(); i++) {
			if (i > 0)
				buf.append(",");
			for (int j = 0; j < rs.fields.size(); j++) {
				if (j > 0)
					buf.append(":");
				// Convert.toStr gives each value as text, whatever its column type.
				buf.append(Convert.toStr(rs.get(i).get(((Field) rs.fields.get(j)).name)));
			}
		}
		return buf.toString();
	}
}
