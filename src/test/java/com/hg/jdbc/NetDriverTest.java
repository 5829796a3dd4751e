/*
 * Starts one SqlServer on a loopback port for the whole class and stops it afterwards, so all
 * tests share it. Tests reach it through HgDriver with jdbc:hg:net:@host:port:db URLs.
 * assertRefused runs a call that must throw SQLException and compares the exception's message.
 */
package com.hg.jdbc;

import static org.junit.Assert.*;

import com.hg.sql.SqlServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SqlServer on a free loopback port, reached through HgDriver (sample database, user SA).
 */
public class NetDriverTest {
  private static SqlServer server;
  private static String url;
  private static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system choose a free port. The socket is closed at once so that SqlServer
    // can bind the same number.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    server = new SqlServer();
    server.start(port);
    Class.forName("com.hg.jdbc.HgDriver");
    url = "jdbc:hg:net:@127.0.0.1:" + port + ":sample";
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  private static void assertRefused(String message, Runnable0 call) {
    try {
      call.run();
      fail("expected " + message);
    }
    catch (SQLException e) {
      assertEquals(message, e.getMessage());
    }
  }

  /**
   * Like Runnable, but run may throw SQLException, so lambdas over JDBC calls can be passed in.
   */
  interface Runnable0 {
    void run() throws SQLException;
  }

  @Test
  public void connectRunStatementsAndClose() throws Exception {
    Connection c = DriverManager.getConnection(url, "sa", "sa");
    assertEquals("HG NET DRIVER", c.getMetaData().getDriverName());
    Statement st = c.createStatement();
    // every statement meets the trial check on the server
    assertRefused("测试版过期", () -> st.executeQuery("select * from sys.v_schema"));
    assertRefused("测试版过期", () -> st.execute("select * from sys.v_schema"));
    // close() must end the session on the server, not only mark the client closed. The last call
    // checks that.
    c.close();
    assertTrue(c.isClosed());
    // the server has dropped the session
    assertRefused("无效连接", () -> st.execute("select 1"));
  }

  @Test
  public void loginFailuresComeBackAsSQLException() throws Exception {
    assertRefused("口令错误！", () -> DriverManager.getConnection(url, "sa", "bad"));
    // A driver returns null for a URL it does not accept, as JDBC requires.
    assertNull(new HgDriver().connect("jdbc:hg:loc:sample", new Properties()));
  }

  @Test
  public void repliesCloseTheirSockets() throws Exception {
    // Counts this process's open descriptors, which include the server's own, through
    // /proc/self/fd on Linux. Each round opens a full login and a bare socket that sends nothing.
    // Growth under 20 after 40 rounds means the descriptors are released rather than one kept per
    // round.
    int before = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 40; i++) {
      DriverManager.getConnection(url, "sa", "sa").close();
      // a client that leaves before sending its request
      new Socket("127.0.0.1", port).close();
    }
    Thread.sleep(200);
    assertTrue(new File("/proc/self/fd").list().length - before < 20);
  }
}
