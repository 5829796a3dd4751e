/*
 * Exercises catalogue jobs of an AppDatabase through SQL and direct calls: users, sequences,
 * procedures, triggers, views, LOB functions, system views and table renames. Before each test, a
 * fresh database in a temporary folder gets a RAM schema R holding table R.T (A VARCHAR, B
 * INTEGER). reopen logs into database T through a new manager on the same folder, so what it sees
 * was read back from the saved catalogue. Several statements stop with the message 测试版过期, and
 * assertTrial expects exactly that message.
 */
package com.hg.appdb;

import static com.hg.appdb.TestDatabases.query;
import static com.hg.appdb.TestDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.DbConn;
import com.hg.sql.JavaProcedure;
import com.hg.sql.LobStorage;
import com.hg.sql.SqlSession;
import com.hg.sql.Trigger;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppDatabaseJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SqlSession s;
	private AppDatabase db;

	/**
	 * Counts beforeInsert calls from every instance in one static field, so each trigger made from
	 * this class adds to the same count; tests reset it before inserting.
	 */
	public static class Counter extends Trigger {
		static int fired;

		public void beforeInsert(DbConn conn, Row row) {
			fired++;
		}
	}

	/**
	 * Returns "echo " followed by the X argument as found in the map.
	 */
	public static class Echo extends JavaProcedure {
		public Object eval(DbConn conn, HashMap args) {
			return "echo " + args.get("X");
		}
	}

	@Before
	public void open() throws Exception {
		s = TestDatabases.open(tmp.getRoot());
		db = (AppDatabase) s.database;
		run(s, "CREATE SCHEMA R TYPE RAM");
		run(s, "CREATE TABLE R.T (A VARCHAR, B INTEGER)");
	}

	/**
	 * Logs in as SA through a new manager on the same folder, to check what the catalogue keeps
	 * after a restart.
	 */
	private SqlSession reopen() throws AppException {
		return TestDatabases.manager(tmp.getRoot()).login("T", "SA", "sa");
	}

	/**
	 * The first row's value in the first column, looked up by the first field's name.
	 */
	private static Object value(RowSet rs) throws AppException {
		return rs.get(0).get(((Field) rs.fields.get(0)).name);
	}

	/**
	 * Passes only when the statement fails with exactly this message; if it succeeds, the test
	 * fails.
	 */
	private void assertTrial(String sql) {
		try {
			run(s, sql);
			fail(sql);
		} catch (AppException e) {
			assertEquals("测试版过期", e.getMessage());
		}
	}

	@Test
	public void usersAreCreatedAlteredAndDropped() throws Exception {
		run(s, "CREATE USER U1");
		// A user created without PASSWORD logs in with the empty password.
		db.login("U1", "").disconnect();
		run(s, "CREATE USER U2 PASSWORD 'p' SCHEMA R");
		run(s, "ALTER USER U2 PASSWORD 'q'");
		assertEquals("R", db.login("U2", "q").user.defaultSchema);
		// Both the old password p and the upper-case Q are refused, so ALTER replaced the password
		// and the check is case-sensitive.
		String[] wrong = { "p", "Q" };
		for (int i = 0; i < wrong.length; i++) {
			try {
				db.login("U2", wrong[i]);
				fail(wrong[i]);
			} catch (AppException e) {
				assertTrue(e.getMessage().contains("口令错误"));
			}
		}
		// The password is stored as written inside the quotes, lower case kept.
		assertEquals("q", query(s, "SELECT F_PASS FROM SYS.USER WHERE F_NAME='U2'").get(0).getString("F_PASS"));
		reopen();
		run(s, "DROP USER U2");
		try {
			db.login("U2", "q");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage().contains("用户不存在"));
		}
		assertEquals(0, query(s, "SELECT * FROM SYS.USER WHERE F_NAME='U2'").size());
	}

	@Test
	public void sequencesReserveCacheBlocks() throws Exception {
		// START 5 STEP 2 gives P5, P7, P9; CURRVAL repeats the last value handed out.
		run(s, "CREATE SEQUENCE R.S START 5 STEP 2 CACHE 2 PREFIX 'P'");
		assertEquals("P5", value(query(s, "SELECT NEXTVAL('R.S')")));
		assertEquals("P7", value(query(s, "SELECT NEXTVAL('R.S')")));
		assertEquals("P9", value(query(s, "SELECT NEXTVAL('R.S')")));
		assertEquals("P9", value(query(s, "SELECT CURRVAL('R.S')")));
		// After P9 the catalogue holds 11, and a new session then starts at P13, so 11 itself is
		// never handed out.
		assertEquals("11", query(s, "SELECT F_VAL FROM SYS.SEQUENCE WHERE F_NAME='S'").get(0).getString("F_VAL"));
		// after a restart numbering goes on behind the reserved block
		SqlSession s2 = reopen();
		assertEquals("P13", value(query(s2, "SELECT NEXTVAL('R.S')")));
		run(s2, "DROP SEQUENCE R.S");
		assertEquals(0, query(s2, "SELECT * FROM SYS.SEQUENCE WHERE F_NAME='S'").size());
	}

	@Test
	public void sqlAndJavaProcedures() throws Exception {
		run(s, "CREATE PROCEDURE R.P1 (X VARCHAR) RETURN VARCHAR TYPE SQL AS 'SELECT X'");
		run(s, "CREATE PROCEDURE R.P2 (X VARCHAR) RETURN VARCHAR TYPE JAVA AS '" + Echo.class.getName() + "'");
		assertEquals("echo b", value(query(s, "SELECT R.P2('b')")));
		// an SQL procedure runs its text through the session
		assertTrial("SELECT R.P1('b')");
		SqlSession s2 = reopen();
		assertEquals("echo c", value(query(s2, "SELECT R.P2('c')")));
		run(s2, "DROP PROCEDURE R.P2");
		// Only P1 and its one parameter are left in the catalogue.
		assertEquals(1, query(s2, "SELECT * FROM SYS.PROCEDURE").size());
		assertEquals(1, query(s2, "SELECT * FROM SYS.PROCEDURE_PARAM").size());
	}

	@Test
	public void javaTriggersFireAndGoWithTheirTable() throws Exception {
		// Two triggers of one class each fire on an insert, so fired goes to 2; after TR1 is
		// dropped, the next insert adds only 1.
		run(s, "CREATE TRIGGER R.TR1 FOR T AS JAVACLASS '" + Counter.class.getName() + "'");
		run(s, "CREATE TRIGGER R.TR2 FOR T AS JAVACLASS '" + Counter.class.getName() + "'");
		Counter.fired = 0;
		run(s, "INSERT INTO R.T (A,B) VALUES ('x',1)");
		assertEquals(2, Counter.fired);
		run(s, "DROP TRIGGER R.TR1");
		run(s, "INSERT INTO R.T (A,B) VALUES ('y',2)");
		assertEquals(3, Counter.fired);
		run(s, "CREATE TRIGGER R.TR3 FOR T AS JAVACLASS '" + Counter.class.getName() + "'");
		// Dropping the table takes its trigger rows with it, TR2 and the new TR3 alike.
		run(s, "DROP TABLE R.T");
		assertEquals(0, query(s, "SELECT * FROM SYS.TRIGGER").size());
	}

	@Test
	public void viewsRunTheirQueryBehindTheTrialCheck() throws Exception {
		// CREATE VIEW runs its query first, so it stops at the trial check
		assertTrial("CREATE VIEW R.V AS SELECT * FROM R.T");
		HashMap opts = new HashMap();
		opts.put("SQL", "SELECT * FROM R.T");
		// Calling createView directly with the SQL option does not run the query, so the view
		// exists and only its SELECT meets the trial check.
		db.createView("R", "V", new ArrayList(), opts);
		assertTrial("SELECT * FROM R.V");
		assertEquals(1, query(s, "SELECT * FROM SYS.VIEW_DATASET WHERE F_NAME='V'").size());
		run(s, "DROP VIEW R.V");
		assertEquals(0, query(s, "SELECT * FROM SYS.VIEW_DATASET WHERE F_NAME='V'").size());
		// the seed views the console queries
		HashMap views = db.getSchema("SYS").views;
		String[] names = { "V_SCHEMA", "V_XML_SCHEMA", "V_TXT_TABLE", "V_BIN_TABLE_COLUMN", "V_TABLE", "V_VIEW",
				"V_VIEW_COLUMN", "V_DIC_COLUMN", "V_USER", "V_PROCEDURE", "V_PROC_PARAM", "V_TRIGGER", "V_SEQUENCE" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(names[i], views.get(names[i]) instanceof QueryDataSet);
		}
		// each runs on the catalogue; V_PROC_PARAM gives the type names CREATE PROCEDURE takes
		run(s, "CREATE PROCEDURE R.P (X INTEGER) RETURN VARCHAR TYPE JAVA AS '" + Echo.class.getName() + "'");
		// Every seed view's source query must run without error; V_PROC_PARAM's first row comes
		// from parameter X of R.P.
		for (Object v : views.values())
			if (v instanceof QueryDataSet)
				query(s, ((QueryDataSet) v).sourceName);
		assertEquals("INTEGER", query(s, ((QueryDataSet) views.get("V_PROC_PARAM")).sourceName).get(0).getString("DATA_TYPE"));
	}

	@Test
	public void lobFunctionsTakeIdsFromLobid() throws Exception {
		// LobStorage keeps its folder in a private static field; it is pointed at a temporary
		// folder and restored in finally, so other tests see the old value.
		java.lang.reflect.Field dir = LobStorage.class.getDeclaredField("directory");
		dir.setAccessible(true);
		Object old = dir.get(null);
		dir.set(null, tmp.newFolder("lob").getPath());
		try {
			String id = (String) value(query(s, "SELECT CLOB('hello')"));
			assertEquals("1", id);
			run(s, "SELECT CLOB_APPEND('" + id + "', ' world')");
			assertEquals("hello world", value(query(s, "SELECT CLOB_READ('" + id + "')")));
			// The first CLOB gets id 1, while the LOBID sequence row then holds 100.
			assertEquals("100", query(s, "SELECT F_VAL FROM SYS.SEQUENCE WHERE F_NAME='LOBID'").get(0).getString("F_VAL"));
		} finally {
			dir.set(null, old);
		}
	}

	@Test
	public void systemViewsListSessionsAndTasks() throws Exception {
		RowSet rs = query(s, "SELECT * FROM SYS.V_CONNECTION");
		assertEquals(1, rs.size());
		assertEquals("SA", rs.get(0).getString("CONN_USER"));
		assertEquals("T", rs.get(0).getString("DATABASE"));
		// A task running select 1, starting now with period 3600; it is removed in finally so it
		// does not keep running.
		String task = s.addTask("1", new java.util.Date(), 3600);
		try {
			rs = query(s, "SELECT * FROM SYS.V_TASK");
			assertEquals(1, rs.size());
			assertEquals(s.sessionName, rs.get(0).getString("CONN_ID"));
		} finally {
			s.removeTask(task);
		}
		// After a second login disconnects, the count is back to one.
		db.login("SA", "sa").disconnect();
		assertEquals(1, query(s, "SELECT * FROM SYS.V_CONNECTION").size());
		// tables of JDBC schemas, here on H2
		run(s, "CREATE SCHEMA J TYPE JDBC DRIVER 'org.h2.Driver' URL 'jdbc:h2:mem:sysviews;DB_CLOSE_DELAY=-1'"
				+ " USER 'sa' PASSWORD '' LOADTYPE DEFINE");
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections; the table
		// made here is listed by V_JDBC_TABLE.
		run(s, "CREATE TABLE J.TT (A VARCHAR(20))");
		assertEquals("TT", query(s, "SELECT * FROM SYS.V_JDBC_TABLE").get(0).getString("DB_TABLE"));
		rs = query(s, "SELECT * FROM SYS.V_JDBC_TABLE_COLUMN");
		assertEquals("A", rs.get(0).getString("COLUMN_NAME"));
		// 12 is java.sql.Types.VARCHAR.
		assertEquals(12, rs.get(0).getInt("DATA_TYPE"));
		assertEquals("VARCHAR", rs.get(0).getString("DATA_TYPE_NAME"));
		// the catalogue holds the table once
		assertEquals(1, query(s, "SELECT * FROM SYS.JDBC_DATASET_FIELD").size());
	}

	@Test
	public void alterTableRenames() throws Exception {
		// After the rename the table answers under T2, its catalogue row carries the new name, and
		// after a restart its two fields A and B are filed under T2.
		run(s, "ALTER TABLE R.T NAME T2");
		query(s, "SELECT * FROM R.T2");
		assertEquals(1, query(s, "SELECT * FROM SYS.RAM_DATASET WHERE F_NAME='T2'").size());
		assertEquals(2, query(reopen(), "SELECT * FROM SYS.RAM_DATASET_FIELD WHERE F_SET_NAME='T2'").size());
	}
}
