/*
 * Creates, renames and drops a database through SQL on a manager session, checking both logins and
 * the folders in the temporary directory. After shutdown, a second manager over the same folder
 * finds D2, so the database list is read back from disk.
 */
package com.hg.appdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.sql.ScriptSession;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passes only when the login fails with a message containing msg.
	 */
	private void assertFails(DatabaseManager m, String db, String user, String pass, String msg) {
		try {
			m.login(db, user, pass);
			fail("login to " + db + " as " + user);
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(msg));
		}
	}

	@Test
	public void createAlterDropDatabaseThroughTheManagerSession() throws Exception {
		DatabaseManager m = TestDatabases.manager(tmp.getRoot());
		ScriptSession ms = m.openManagerSession("", "");
		ms.executeSql("CREATE DATABASE D1");
		// 12 marks a statement whose result is text.
		assertEquals(12, ms.resultType);
		assertTrue(new File(tmp.getRoot(), "D1/SYS/T_SYS_DATASET.XML").isFile());
		// database and user name in any case
		m.login("d1", "sa", "sa").disconnect();
		try {
			ms.executeSql("CREATE DATABASE D1");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage().contains("已经存在"));
		}

		ms.executeSql("ALTER DATABASE D1 NAME D2");
		// The rename moves the folder: D1 is gone both for login and on disk.
		assertFails(m, "D1", "SA", "sa", "不存在");
		assertFalse(new File(tmp.getRoot(), "D1").exists());
		m.login("D2", "SA", "sa");
		m.shutdown();

		// a new manager loads what is in the folder
		DatabaseManager m2 = TestDatabases.manager(tmp.getRoot());
		m2.login("D2", "SA", "sa");
		ScriptSession ms2 = m2.openManagerSession("", "");
		ms2.executeSql("DROP DATABASE D2");
		assertFalse(new File(tmp.getRoot(), "D2").exists());
		assertFails(m2, "D2", "SA", "sa", "不存在");
		// a manager session ends without a database behind it
		ms2.disconnect();
		// ms belongs to the manager shut down above, and disconnecting it is still expected not to
		// throw.
		ms.disconnect();
	}
}
