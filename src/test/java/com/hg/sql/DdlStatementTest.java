/*
 * Runs DDL through SqlStatement against a Database whose DDL methods only append "name args;" to
 * calls. Comparing the whole buffer fixes which method is reached, the schema chosen, and the
 * names and properties passed. The second test logs database statements from an SqlEngine driven
 * through a manager session's executeSql. calls is an instance field, so it starts empty for each
 * test.
 */
package com.hg.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.core.AppException;
import com.hg.db.Field;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/**
 * CREATE/DROP/ALTER reach the registry under AppDatabase's method names; database statements go
 * through ScriptSession to the SqlEngine.
 */
public class DdlStatementTest {

	private final StringBuffer calls = new StringBuffer();

	// records each DDL call as "name args;"
	private final Database registry = new Database() {
		public void createTable(String s, String t, ArrayList f, HashMap p) { log("createTable " + s + "." + t + names(f)); }
		public void dropTable(String s, String t) { log("dropTable " + s + "." + t); }
		public void dropSequence(String s, String q) { log("dropSequence " + s + "." + q); }
		public void alterUser(String n, HashMap p) { log("alterUser " + n + " " + p.get("PASSWORD")); }
		public void alterSchema(String n, HashMap p) { log("alterSchema " + n + " " + p.get("PATH")); }
		public void alterTable(String s, String t, HashMap p) { log("alterTable " + s + "." + t + " " + p.get("FILE")); }
		public void addColumns(String s, String t, ArrayList f) { log("addColumns " + s + "." + t + names(f)); }
		public void dropColumns(String s, String t, ArrayList f) { log("dropColumns " + s + "." + t + names(f)); }
		public void modifyColumns(String s, String t, ArrayList f) { log("modifyColumns " + s + "." + t + names(f)); }
	};

	private void log(String s) {
		calls.append(s).append(';');
	}

	private static String names(ArrayList fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++)
			sb.append(' ').append(((Field) fields.get(i)).name);
		return sb.toString();
	}

	private void run(String sql) throws AppException {
		// Names given without a schema resolve to S, the third UserAccount argument, while s2.gas
		// keeps S2.
		SqlSession session = new SqlSession(registry, new UserAccount("U", "P", "S"));
		new SqlStatement(SqlParser.split(sql)[0]).execute(session);
	}

	@Test
	public void createDropAndAlterCallTheRegistry() throws AppException {
		run("create table gas (alias varchar, b bigint)");
		run("drop table s2.gas");
		run("drop sequence q1");
		run("alter user bob password 'new pw'");
		run("alter schema s2 path '/data/s2'");
		run("alter table s2.t file 't.xml'");
		run("alter table t add f4,f5");
		run("alter table t drop f4");
		run("alter table t modify old to new");
		// Names are upper-cased, but quoted values keep their case and spaces. "modify old to new"
		// passes a single field named OLD,NEW.
		assertEquals("createTable S.GAS ALIAS B;dropTable S2.GAS;dropSequence S.Q1;alterUser BOB new pw;"
				+ "alterSchema S2 /data/s2;alterTable S2.T t.xml;addColumns S.T F4 F5;dropColumns S.T F4;"
				+ "modifyColumns S.T OLD,NEW;", calls.toString());
		// a database session has no executor to create or alter a database with
		String[] onDatabase = {"create database d2", "alter database d2 path p"};
		// Each statement must throw AppException with the invalid-object-type message, and
		// assertTrue(false) fails the test if it returns.
		for (int i = 0; i < onDatabase.length; i++) {
			try {
				run(onDatabase[i]);
				assertTrue(false);
			} catch (AppException ex) {
				assertEquals("无效对象类型", ex.getMessage());
			}
		}
	}

	@Test
	public void scriptSessionRunsDatabaseStatements() throws AppException {
		SqlEngine executor = new SqlEngine() {
			public void createDatabase(String name, HashMap p) { log("create " + name + " " + p.get("PATH")); }
			public void dropDatabase(String name) { log("drop " + name); }
			public void alterDatabase(String name, HashMap p) { log("alter " + name + " " + p.get("PATH")); }
		};
		// One call holds three statements, split on semicolons and across a newline, and run in
		// order. The quoted 'a b' keeps its space.
		executor.openManagerSession("", "").executeSql("create database d1 path 'a b'; alter database d1 path 'c';\ndrop database d1;");
		assertEquals("create D1 a b;alter D1 c;drop D1;", calls.toString());
		try {
			// A manager session rejects table DDL with AppException.
			executor.openManagerSession("", "").executeSql("create table t (a varchar)");
			assertTrue(false);
		} catch (AppException ex) {
			assertEquals("不可识别的SQL语句", ex.getMessage());
		}
	}
}
