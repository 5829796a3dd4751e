/*
 * Registers itself with DriverManager when the class loads and opens RemoteConnection objects for
 * URLs of the form jdbc:hg:net:@HOST:PORT:INST. acceptsURL tests the URL against prefix(), and
 * HgLocDriver overrides prefix(), so both drivers share that check. connect splits the part after
 * the prefix at its last two colons.
 */
package com.hg.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/**
 * Network driver for jdbc:hg:net:@HOST:PORT:INST, a client of SqlServer; HgLocDriver shares all
 * but the URL prefix and connect.
 */
public class HgDriver implements Driver {
  static final String PREFIX = "jdbc:hg:net:@";

  static {
    register(new HgDriver());
  }

  static void register(Driver driver) {
    try {
      DriverManager.registerDriver(driver);
    }
    catch (SQLException e) {
      // register runs from a static initializer, which cannot throw a checked SQLException, so the
      // failure is wrapped.
      throw new ExceptionInInitializerError(e);
    }
  }

  String prefix() {
    return PREFIX;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a URL of another form lets DriverManager try its next driver.
    if (!acceptsURL(url))
      return null;
    // Split from the end, so a host holding ':' (IPv6) stays whole.
    String rest = url.substring(PREFIX.length());
    int i = rest.lastIndexOf(':');
    // When the text has no colon, i is -1 and the search starts at -2, so j is -1 and the URL is
    // refused. For example, "::1:5000:main" gives i=8 and j=3, which splits into host "::1", port
    // 5000 and instance "main".
    int j = rest.lastIndexOf(':', i - 1);
    if (j < 0)
      throw new SQLException("URL格式错误:" + url);
    // A missing user or password property is sent as an empty string.
    return new RemoteConnection(rest.substring(0, j),
                                Integer.parseInt(rest.substring(j + 1, i)),
                                rest.substring(i + 1),
                                info.getProperty("user", ""),
                                info.getProperty("password", ""));
  }

  public boolean acceptsURL(String url) throws SQLException {
    return url != null && url.startsWith(prefix());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return new DriverPropertyInfo[] {
        new DriverPropertyInfo("user", info.getProperty("user")),
        new DriverPropertyInfo("password", info.getProperty("password"))};
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
