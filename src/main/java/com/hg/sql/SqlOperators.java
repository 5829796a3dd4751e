/*
 * Static SQL-style operations whose arithmetic or ordering is chosen by a java.sql.Types code.
 * typeCode derives such a code from a Java value, and the other methods take one, with max and min
 * deciding through compare. No state is held, so calls need no order.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.core.ValueConverter;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.Date;

public class SqlOperators {

  public SqlOperators() {
  }

  /**
   * Orders two values by the given java.sql.Types code: the numeric codes compare numerically
   * as doubles, every other code compares by text. Returns -1, 0 or 1 for numbers.
   */
  public static int compare(final Object o1, final Object o2, final int type)
      throws AppException {
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL: {
        // If either value converts to NaN, neither test below holds and the pair counts as equal.
        double d1 = ValueConverter.asDouble(o1);
        double d2 = ValueConverter.asDouble(o2);
        if (d1 > d2) {
          return 1;
        } else if (d1 < d2) {
          return -1;
        }
        return 0;
      }
    }

    // non-numeric types are compared by their text, null counting as empty
    return Convert.toStr(o1 != null ? o1 : "").compareTo(
              Convert.toStr(o2 != null ? o2 : ""));
  }

  public static Object add(final Object o1, final Object o2, final int type) {
    switch (type) {
      case Types.BIGINT:
        // Only BIGINT uses long arithmetic; INTEGER and every other code fall to the double
        // branch, so 2 + 3 with Types.INTEGER yields Double 5.0.
        return new Long(ValueConverter.asLong(o1) + ValueConverter.asLong(o2));
      case Types.DOUBLE:
      default:
        return new Double(ValueConverter.asDouble(o1) + ValueConverter.asDouble(o2));
    }
  }

  public static Object divide(final Object o1, final Object o2, final int type)
      throws AppException {
    switch (type) {
      case Types.BIGINT:
        // Long division truncates toward zero, so 7 / 2 gives 3, and a zero divisor throws
        // ArithmeticException; the double branch gives 3.5, or an infinity or NaN for zero.
        return new Long(ValueConverter.asLong(o1) / ValueConverter.asLong(o2));
      case Types.DOUBLE:
      default:
        return new Double(ValueConverter.asDouble(o1) / ValueConverter.asDouble(o2));
    }

  }

  public static Object average(final Object o1, final Object o2, final int type) {
    // Always averages as doubles, whatever type code is passed; type is not read.
    return new Double((ValueConverter.asDouble(o1) + ValueConverter.asDouble(o2)) / 2);

  }

  public static Object max(final Object o1, final Object o2, final int type)
      throws AppException {

    // On a tie compare returns 0, so o2 is returned.
    return compare(o1, o2, type) > 0 ? o1 : o2;
  }

	public static Object min(final Object o1, final Object o2, final int type)
	throws AppException {
		// Ties likewise return o2.
		return compare(o1, o2, type) < 0 ? o1 : o2;
	}

  public static int typeCode(final Object value) {
    // Checks run in order and the first match wins; null matches no instanceof test and gets
    // Types.VARCHAR, as does any unlisted class.
    if (value instanceof Boolean) {
      return Types.BOOLEAN;
    } else if (value instanceof Integer) {
      return Types.INTEGER;
    } else if (value instanceof Long) {
      return Types.BIGINT;
    } else if (value instanceof Double) {
      return Types.DOUBLE;
    } else if (value instanceof Date) {
      return Types.DATE;
    } else if (value instanceof Row) {
      return 9000;
    } else if (value instanceof RowSet) {
      return 9001;
    } else {
      return Types.VARCHAR;
    }
  }

}
