/*
 * A PreparedStatement that keeps parameter values in a map by 1-based index. On execute,
 * executeQuery or executeUpdate it writes the values into the SQL text as literals, then hands
 * that text to the matching RemoteStatement method. No parameter travels separately; those three
 * methods pass only the bound text on. Values stay set across executions until clearParameters
 * runs or a new set call replaces the value at that index.
 */
package com.hg.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

import com.hg.core.Convert;
import com.hg.sql.SqlParser;

public class RemotePreparedStatement extends RemoteStatement implements
  PreparedStatement {
  /**
   * Public, so the text can be replaced after construction; bind reads it afresh at each
   * execution.
   */
  public String sql = "";

  /**
   * Maps an Integer index to a value. A key that is present with a null value is an explicit NULL,
   * distinct from an index that was never set.
   */
  private final HashMap params = new HashMap();

  public RemotePreparedStatement(RemoteConnection connection) {
    // With empty SQL, bind returns empty text because there is no placeholder to fill.
    this(connection, "");
  }

  public RemotePreparedStatement(RemoteConnection connection,
                                 String sql) {
    super(connection);
    this.sql = sql;
  }

  /**
   * The SQL text with each "?" outside quotes replaced by its value: null as NULL, numbers and
   * booleans as they are, anything else quoted.
   */
  private String bind() throws SQLException {
    StringBuffer text = new StringBuffer();
    // quoted flips at each single quote, so a doubled quote inside a literal flips it twice and
    // leaves it on. A ? inside quotes is copied as plain text.
    boolean quoted = false;
    // index counts only the placeholders outside quotes, so it matches the JDBC 1-based parameter
    // number.
    int index = 0;
    // For select * from t where a=? and b='?' with parameter 1 set to 5, the quoted ? is copied
    // and the text becomes select * from t where a=5 and b='?'. Parameter 2 is never asked for.
    for (int i = 0; i < sql.length(); i++) {
      char c = sql.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      }
      if (c != '?' || quoted) {
        text.append(c);
        continue;
      }
      index++;
      // An unset placeholder stops the whole bind with an SQLException naming its number, so
      // nothing is executed.
      if (!params.containsKey(index)) {
        throw new SQLException("参数" + index + "未设置");
      }
      Object value = params.get(index);
      if (value == null) {
        text.append("NULL");
      } else if (value instanceof Number || value instanceof Boolean) {
        text.append(value);
      } else {
        // Dates, times, timestamps, strings and any other objects go through Convert.toStr and
        // then SqlParser.quote.
        text.append(SqlParser.quote(Convert.toStr(value)));
      }
    }
    return text.toString();
  }

  public ResultSet executeQuery() throws SQLException {
    // Binding happens before the call, so a missing parameter fails before the connection is used.
    return executeQuery(bind());
  }

  public int executeUpdate() throws SQLException {
    return executeUpdate(bind());
  }

  /**
   * The set methods keep the value by its index; bind() puts each value, as an SQL literal, in
   * the place of its "?" before the text is sent.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    // Stores null under the key, so bind writes NULL rather than reporting the index as unset.
    params.put(parameterIndex, null);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x,
                             int length) throws SQLException {
  }

  public void setUnicodeStream(int parameterIndex, InputStream x,
                               int length) throws SQLException {
  }

  public void setBinaryStream(int parameterIndex, InputStream x,
                              int length) throws SQLException {
  }

  public void clearParameters() throws SQLException {
    // After clearing, executing SQL that has any placeholder throws until each index is set again.
    params.clear();
  }

  /**
   * All three setObject forms store the object as is and ignore the target type and scale, so the
   * class of x alone decides how bind writes it.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType,
                        int scale) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x,
                        int targetSqlType) throws SQLException {
    params.put(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    params.put(parameterIndex, x);
  }

  public boolean execute() throws SQLException {
    // Goes through RemoteStatement.execute, which sets the resultSet that getMetaData reads.
    return execute(bind());
  }

  public void addBatch() throws SQLException {
  }

  public void setCharacterStream(int parameterIndex, Reader reader,
                                 int length) throws SQLException {
  }

  public void setRef(int parameterIndex, Ref x) throws SQLException {
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException {
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException {
  }

  public void setArray(int parameterIndex, Array x) throws SQLException {
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    // Metadata comes from the result set this statement last received, so it is null until an
    // execution returns rows.
    return this.resultSet!=null?this.resultSet.getMetaData():null;
  }

  public void setDate(int parameterIndex, Date x,
                      Calendar cal) throws SQLException {
  }

  public void setTime(int parameterIndex, Time x,
                      Calendar cal) throws SQLException {
  }

  public void setTimestamp(int parameterIndex, Timestamp x,
                           Calendar cal) throws SQLException {
  }

  public void setNull(int paramIndex, int sqlType,
                      String typeName) throws SQLException {
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    return null;
  }

  /**
   * The stream, LOB, NString, RowId and SQLXML setters from here on throw
   * SQLFeatureNotSupportedException instead of storing anything.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }
}
