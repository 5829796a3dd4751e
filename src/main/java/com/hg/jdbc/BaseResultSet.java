/*
 * Implements the read side of java.sql.ResultSet on top of the subclass's getObject(int) and
 * getObject(String). Every typed getter fetches the raw value and passes it to one of the private
 * converters text, number, decimal, bool or date, which turns it into the requested Java type.
 * Each converter records in the shared field lastNull whether the raw value was null, so wasNull
 * must be called right after the getter it refers to. getCursorName and the stream, LOB and
 * row-editing methods throw SQLFeatureNotSupportedException, and the row-state queries report no
 * changes.
 */
package com.hg.jdbc;

import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.core.StringUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Read-only result set base: the typed getters convert what the subclass's getObject returns
 * (Boolean, Short, Integer, Long, Float, Double, String or java.util.Date); updates are not
 * supported.
 */
public abstract class BaseResultSet implements ResultSet {
  /**
   * This is the flag that wasNull reads, and each typed getter overwrites it through its
   * converter, so it describes only the most recent getter call. It is private, so only the
   * converters in this class change it, and a bare getObject call leaves the previous value in
   * place.
   */
  private boolean lastNull = false;

  /**
   * A SQL null returns null and sets the flag. Any other value is handed to StringUtil.valueOf, so
   * the string form of numbers and dates is whatever that helper produces.
   */
  private String text(Object v) {
    lastNull = v == null;
    return v == null ? null : StringUtil.valueOf(v);
  }

  /**
   * Null and the empty string both give 0, since the primitive getters need some value. Only null
   * sets lastNull, so an empty string reads as 0 with wasNull false. Numbers pass through
   * unchanged and Boolean maps to 1 or 0. Anything else is parsed from its trimmed toString, e.g.
   * " 12.50 " becomes BigDecimal 12.50, and non-numeric text raises SQLException.
   */
  private Number number(Object v) throws SQLException {
    lastNull = v == null;
    if (v == null || "".equals(v))
      return 0;
    if (v instanceof Number)
      return (Number) v;
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? 1 : 0;
    try {
      // Parsing through BigDecimal keeps every digit, and the primitive getters narrow afterwards.
      // For example, getInt on "3.9" gives 3, because intValue drops the fraction.
      return new BigDecimal(v.toString().trim());
    }
    catch (NumberFormatException e) {
      throw new SQLException("不是数值:" + v);
    }
  }

  /**
   * Unlike number, a SQL null returns null here, since BigDecimal is an object type, while an
   * empty string still gives zero. Other numbers are rebuilt from their toString, so Double 2.345
   * becomes exactly 2.345 rather than the long binary expansion that new BigDecimal(double) would
   * give.
   */
  private BigDecimal decimal(Object v) throws SQLException {
    Number n = number(v);
    // This check must come directly after number, which is the call that set the flag for this
    // value.
    if (lastNull)
      return null;
    return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
  }

  /**
   * The words true and false are accepted in any letter case. Every other value, including other
   * strings, goes through number and counts as true when non-zero, so "0" and "" give false, "2"
   * gives true and "yes" raises SQLException. Null gives false, and number sets lastNull.
   */
  private boolean bool(Object v) throws SQLException {
    if (v instanceof String && ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v)))
      v = Boolean.valueOf((String) v);
    if (v instanceof Boolean) {
      // The Boolean path skips number, so the flag has to be cleared here explicitly, or wasNull
      // would report the previous getter's state.
      lastNull = false;
      return ((Boolean) v).booleanValue();
    }
    return number(v).doubleValue() != 0;
  }

  /**
   * java.util.Date values are returned as they are, which includes java.sql.Timestamp and the
   * other java.sql date types because they extend it. Null and the empty string both give null,
   * but only null sets lastNull. Any other value is parsed from its toString, first as a date-time
   * and then, if DateUtils rejects that, as a plain date. If both fail, the message of the second
   * error becomes the SQLException.
   */
  private java.util.Date date(Object v) throws SQLException {
    lastNull = v == null;
    if (v == null || "".equals(v) || v instanceof java.util.Date)
      return "".equals(v) ? null : (java.util.Date) v;
    try {
      return DateUtils.parseDateTime(v.toString());
    }
    catch (AppException e) {
      try {
        return DateUtils.parseDate(v.toString());
      }
      catch (AppException e2) {
        throw new SQLException(e2.getMessage());
      }
    }
  }

  /**
   * Row editing is not available: this method and every insert, update, delete, refresh and
   * move-to-row method throws SQLFeatureNotSupportedException without touching lastNull.
   */
  public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * No warnings are ever collected, so clearing does nothing and getWarnings always returns null.
   */
  public void clearWarnings() throws SQLException {
  }

  public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Unlike the primitive getters, which return zero, this getter returns null for a SQL null.
   */
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return decimal(getObject(columnLabel));
  }

  /**
   * Rounds half up to the requested scale, e.g. 2.345 with scale 2 gives 2.35 and 2.344 gives
   * 2.34. A negative scale rounds to tens, hundreds and so on.
   */
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return decimal(getObject(columnLabel)).setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return decimal(getObject(columnIndex));
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    return decimal(getObject(columnIndex)).setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Delegates to bool, so a raw Integer 1 and the string "TRUE" both read as true.
   */
  public boolean getBoolean(String columnLabel) throws SQLException {
    return bool(getObject(columnLabel));
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return bool(getObject(columnIndex));
  }

  /**
   * byteValue keeps only the low 8 bits instead of failing, so 300 reads as 44.
   */
  public byte getByte(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).byteValue();
  }

  public byte getByte(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).byteValue();
  }

  /**
   * The string form is encoded with the platform default charset, so the bytes for non-ASCII text
   * depend on the JVM's default encoding. Null stays null.
   */
  public byte[] getBytes(String columnLabel) throws SQLException {
    String s = text(getObject(columnLabel));
    return s == null ? null : s.getBytes();
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    String s = text(getObject(columnIndex));
    return s == null ? null : s.getBytes();
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * The java.sql.Date is built from the full millisecond value, so the time-of-day part of the
   * instant is not cleared.
   */
  public Date getDate(String columnLabel) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Date(d.getTime());
  }

  /**
   * The Calendar argument is not used, so the result is the same as getDate(columnLabel).
   */
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Date(d.getTime());
  }

  public Date getDate(int columnIndex) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Date(d.getTime());
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Date(d.getTime());
  }

  /**
   * A SQL null returns 0 here, and only wasNull tells that apart from a stored zero. An empty
   * string also returns 0 with wasNull false.
   */
  public double getDouble(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).doubleValue();
  }

  public double getDouble(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).doubleValue();
  }

  /**
   * floatValue can lose precision, e.g. Integer 16777217 reads as 16777216.0.
   */
  public float getFloat(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).floatValue();
  }

  public float getFloat(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).floatValue();
  }

  /**
   * Returns a fixed constant without consulting any connection or transaction state.
   */
  public int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * Values outside the int range wrap through intValue instead of raising an error, e.g. Long
   * 4294967297 reads as 1.
   */
  public int getInt(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).intValue();
  }

  public int getInt(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).intValue();
  }

  public long getLong(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).longValue();
  }

  public long getLong(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).longValue();
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * National-character strings get exactly the same conversion as getString.
   */
  public String getNString(String columnLabel) throws SQLException {
    return text(getObject(columnLabel));
  }

  public String getNString(int columnIndex) throws SQLException {
    return text(getObject(columnIndex));
  }

  /**
   * The typed and mapped getObject variants are unsupported, so only the plain getObject overloads
   * that the subclass implements can be used.
   */
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  public short getShort(String columnLabel) throws SQLException {
    return number(getObject(columnLabel)).shortValue();
  }

  public short getShort(int columnIndex) throws SQLException {
    return number(getObject(columnIndex)).shortValue();
  }

  /**
   * Numbers, booleans and dates all come back in their StringUtil form, and only a SQL null
   * returns null.
   */
  public String getString(String columnLabel) throws SQLException {
    return text(getObject(columnLabel));
  }

  public String getString(int columnIndex) throws SQLException {
    return text(getObject(columnIndex));
  }

  /**
   * The java.sql.Time keeps the full instant, including its date, even though its toString shows
   * only the time of day.
   */
  public Time getTime(String columnLabel) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Time(d.getTime());
  }

  /**
   * The Calendar argument is not used, as in the other Calendar overloads.
   */
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Time(d.getTime());
  }

  public Time getTime(int columnIndex) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Time(d.getTime());
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Time(d.getTime());
  }

  /**
   * Only getTime's milliseconds are copied, so any sub-millisecond nanoseconds in a raw Timestamp
   * are dropped.
   */
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Timestamp(d.getTime());
  }

  /**
   * cal has no effect, and the result matches getTimestamp(columnLabel).
   */
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnLabel));
    return d == null ? null : new Timestamp(d.getTime());
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Timestamp(d.getTime());
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    java.util.Date d = date(getObject(columnIndex));
    return d == null ? null : new Timestamp(d.getTime());
  }

  public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * Code that checks isClosed before reading gets SQLFeatureNotSupportedException rather than an
   * answer.
   */
  public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Returns true only when this object is itself an instance of iface; no wrapped delegate is
   * consulted.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Rows can never be edited, so all three row-state queries return false unconditionally.
   */
  public boolean rowDeleted() throws SQLException {
    return false;
  }

  public boolean rowInserted() throws SQLException {
    return false;
  }

  public boolean rowUpdated() throws SQLException {
    return false;
  }

  /**
   * Returns this object cast to the requested type. Otherwise it raises SQLException whose message
   * is a fixed prefix followed by the requested class name.
   */
  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this))
      return type.cast(this);
    throw new SQLException("不是" + type.getName());
  }

  /**
   * Each of these methods throws before looking at its arguments, so null values and out-of-range
   * column indexes produce the same SQLFeatureNotSupportedException.
   */
  public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateObject(String columnLabel, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateObject(int columnIndex, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Reports whether the value read by the most recent typed getter was SQL null. An empty string
   * counts as not null, and the result is false before any getter has been called.
   */
  public boolean wasNull() throws SQLException {
    return lastNull;
  }

}
