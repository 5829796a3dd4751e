/*
 * Runs the engine in-process through DriverManager once HgLocDriver is loaded, logging in to the
 * sample database. One test checks driver metadata, a statement and close. The other checks that a
 * wrong password comes back as SQLException with the server's message.
 */
package com.hg.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * The engine in this process through HgLocDriver, loaded from conf/ (sample database, user SA).
 */
public class LocDriverTest {

  @Test
  public void connectRunStatementAndClose() throws Exception {
    Class.forName("com.hg.jdbc.HgLocDriver");
    Connection c = DriverManager.getConnection("jdbc:hg:loc:sample", "sa", "sa");
    DatabaseMetaData md = c.getMetaData();
    assertEquals("HG LOC DRIVER", md.getDriverName());
    // The result follows JDBC's getTables layout, where TABLE_NAME is column 3, and this database
    // returns no rows.
    ResultSet tables = md.getTables(null, null, null, new String[] {"TABLE"});
    assertEquals(3, tables.findColumn("TABLE_NAME"));
    assertFalse(tables.next());
    Statement st = c.createStatement();
    try {
      // Every query here fails the trial check, so the message text is what gets compared.
      st.execute("select * from sys.v_schema");
      fail();
    }
    catch (SQLException e) {
      assertEquals("测试版过期", e.getMessage());
    }
    c.close();
    assertTrue(c.isClosed());
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    Class.forName("com.hg.jdbc.HgLocDriver");
    try {
      DriverManager.getConnection("jdbc:hg:loc:sample", "sa", "bad");
      fail();
    }
    catch (SQLException e) {
      assertEquals("口令错误！", e.getMessage());
    }
  }
}
