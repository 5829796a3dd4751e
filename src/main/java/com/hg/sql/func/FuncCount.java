/*
 * Counts rows: when dataStyle is 2, data is a RowSet and the count is its size; otherwise one row
 * is counted.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.HashMap;

public class FuncCount extends AggregateFunction {
  protected Object calculate(HashMap p) throws AppException {
    resDataType = Types.BIGINT;
    if (dataStyle == 2) {
      return new Long(( (RowSet) data).size());
    } else {
      return new Long(1);
    }
  }
}
