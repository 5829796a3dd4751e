/*
 * Runs SQL on a SqlSession in the same process, with no socket. It is built through
 * RemoteConnection's protected no-argument constructor, so the network fields stay unset. Every
 * statement call locks the session.
 */
package com.hg.jdbc;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connection over a SqlSession in this process; results come back whole as MemoryResultSet.
 */
public class LocalConnection extends RemoteConnection {
  private SqlSession session;

  public LocalConnection(SqlSession session) {
    this.session = session;
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    // The session keeps its last result in fields, so its calls run one at a time.
    synchronized (session) {
      try {
        return new MemoryResultSet(session.queryRowSet(sql));
      }
      catch (Exception e) {
        throw new SQLException(e.getMessage(), e);
      }
    }
  }

  public TypedValue execute(String sql) throws SQLException {
    synchronized (session) {
      try {
        session.executeSql(sql);
      }
      catch (AppException e) {
        throw new SQLException(e.getMessage(), e);
      }
      // Type code 9001 means the session's result is a RowSet, the same code that
      // RemoteConnection.execute checks for.
      if (session.resultType == 9001)
        return new TypedValue("res", 9001, new MemoryResultSet((RowSet) session.result));
      // Any other result is passed on as text, and String.valueOf turns a null result into "null".
      return new TypedValue("res", session.resultType, String.valueOf(session.result));
    }
  }

  public void close() throws SQLException {
    if (!closed) {
      try {
        session.disconnect();
      }
      catch (AppException e) {
        throw new SQLException(e.getMessage(), e);
      }
      // The connection is marked closed only after disconnect succeeds, so a failed close can be
      // tried again.
      closed = true;
    }
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return new LocDatabaseMetaData(this);
  }
}
