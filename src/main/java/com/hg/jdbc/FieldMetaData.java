/*
 * Describes result columns from a list of Field objects, one per column in order. Every per-column
 * method maps the 1-based index to a list entry through field, which rejects indexes outside
 * 1..size with SQLException. Type-dependent answers come from the Field's type code, and every
 * column is reported read-only, with unknown nullability and an empty schema, table and catalog
 * name.
 */
package com.hg.jdbc;

import com.hg.db.Field;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Result columns described by a list of com.hg.db.Field; column indexes are 1-based.
 */
public class FieldMetaData implements ResultSetMetaData {
  /**
   * The list is held by reference without copying, so later changes to it show up here. Element i
   * describes column i+1.
   */
  private ArrayList fields;

  public FieldMetaData(ArrayList fields) {
    this.fields = fields;
  }

  /**
   * Index 1 maps to element 0, e.g. with three fields both 0 and 4 raise SQLException.
   */
  private Field field(int column) throws SQLException {
    if (column < 1 || column > fields.size())
      throw new SQLException("列索引越界:" + column);
    return (Field) fields.get(column - 1);
  }

  public int getColumnCount() throws SQLException {
    return fields.size();
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return false;
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    return field(column).type == Types.VARCHAR;
  }

  public boolean isSearchable(int column) throws SQLException {
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  public int isNullable(int column) throws SQLException {
    return ResultSetMetaData.columnNullableUnknown;
  }

  public boolean isSigned(int column) throws SQLException {
    int type = field(column).type;
    return type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT
        || type == Types.DOUBLE || type == Types.FLOAT;
  }

  /**
   * A positive declared length takes priority. Otherwise a width is chosen by type, e.g. INTEGER
   * gives 11, and VARCHAR with length 0, which has no case here, gives 255.
   */
  public int getColumnDisplaySize(int column) throws SQLException {
    Field f = field(column);
    if (f.length > 0)
      return f.length;
    switch (f.type) {
      case Types.BOOLEAN: return 5;
      case Types.SMALLINT: return 6;
      case Types.INTEGER: return 11;
      case Types.BIGINT: return 20;
      case Types.FLOAT: case Types.DOUBLE: return 24;
      case Types.DATE: case Types.TIMESTAMP: return 19;
      default: return 255;
    }
  }

  public String getColumnLabel(int column) throws SQLException {
    return field(column).getShortName();
  }

  public String getColumnName(int column) throws SQLException {
    return field(column).name;
  }

  public String getSchemaName(int column) throws SQLException {
    return "";
  }

  /**
   * Returns the declared length unchanged, so it is 0 when none was set, unlike the type-based
   * widths of getColumnDisplaySize.
   */
  public int getPrecision(int column) throws SQLException {
    return field(column).length;
  }

  public int getScale(int column) throws SQLException {
    return field(column).decimal;
  }

  public String getTableName(int column) throws SQLException {
    return "";
  }

  public String getCatalogName(int column) throws SQLException {
    return "";
  }

  public int getColumnType(int column) throws SQLException {
    return field(column).type;
  }

  public String getColumnTypeName(int column) throws SQLException {
    // JDBCType.valueOf throws IllegalArgumentException, not SQLException, for a code that is not a
    // JDBC type.
    return java.sql.JDBCType.valueOf(field(column).type).getName();
  }

  public boolean isReadOnly(int column) throws SQLException {
    return true;
  }

  public boolean isWritable(int column) throws SQLException {
    return false;
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  /**
   * DATE and TIMESTAMP both map to java.util.Date, and any unlisted type maps to String.
   */
  public String getColumnClassName(int column) throws SQLException {
    switch (field(column).type) {
      case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.SMALLINT: return "java.lang.Short";
      case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.FLOAT: return "java.lang.Float";
      case Types.DOUBLE: return "java.lang.Double";
      case Types.DATE: case Types.TIMESTAMP: return "java.util.Date";
      default: return "java.lang.String";
    }
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("不是" + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
