package com.hg.jdbc;

import com.hg.appdb.DatabaseManager;
import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.sql.SqlExecutor;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/**
 * Local driver for jdbc:hg:loc:INST: the engine runs in this process, loaded from conf/ in the
 * working directory on the first connect.
 */
public class HgLocDriver implements Driver {
  static final String PREFIX = "jdbc:hg:loc:";
  private static SqlExecutor engine;

  static {
    try {
      DriverManager.registerDriver(new HgLocDriver());
    }
    catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static synchronized SqlExecutor getEngine() throws AppException {
    if (engine == null) {
      AppConfig.load();
      DatabaseManager manager = new DatabaseManager();
      manager.close(); // loads the databases
      engine = manager;
    }
    return engine;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    try {
      return new LocalConnection(getEngine().executeQuery(url.substring(PREFIX.length()),
          info.getProperty("user", ""), info.getProperty("password", "")));
    }
    catch (AppException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  public boolean acceptsURL(String url) throws SQLException {
    return url != null && url.startsWith(PREFIX);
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
