package com.hg.jdbc;

import com.hg.appdb.DatabaseManager;
import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.sql.SqlEngine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Local driver for jdbc:hg:loc:INST: the engine runs in this process, loaded from conf/ in the
 * working directory on the first connect.
 */
public class HgLocDriver extends HgDriver {
  static final String PREFIX = "jdbc:hg:loc:";
  /**
   * One engine per process, shared by every local connection.
   */
  private static SqlEngine engine;

  static {
    register(new HgLocDriver());
  }

  String prefix() {
    return PREFIX;
  }

  /**
   * Synchronized so concurrent first connects build a single engine. The field is set only after
   * load returns, so a failed load is retried on the next connect.
   */
  private static synchronized SqlEngine getEngine() throws AppException {
    if (engine == null) {
      AppConfig.load();
      DatabaseManager manager = new DatabaseManager();
      manager.load(); // loads the databases
      engine = manager;
    }
    return engine;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    try {
      // PREFIX here is this class's field. Everything after it is the instance name, e.g.
      // "jdbc:hg:loc:demo" gives "demo".
      return new LocalConnection(getEngine().login(url.substring(PREFIX.length()),
          info.getProperty("user", ""), info.getProperty("password", "")));
    }
    catch (AppException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }
}
