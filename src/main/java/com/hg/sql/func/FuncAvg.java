package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlOperators;

import java.sql.Types;
import java.util.HashMap;

public class FuncAvg extends AggregateFunction {
  public FuncAvg() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM", Types.DOUBLE));
  }

  protected Object calculate(HashMap p) throws AppException {
    Object value = null;
    SqlExpression param = (SqlExpression) params.get(0);
    // Unless resultStyle is 3, the argument's result holds an array of values; a resultStyle of 3
    // means its single result is passed through as is.
    if (param.resultStyle != 3) {
      Object[] ar = (Object[]) param.result;
      for (int i = 0; i < ar.length; i++) {
        if (i == 0) {
          value = ar[i];
        } else {
          value = SqlOperators.add(value, ar[i], param.resultType);
        }
      }
      if (ar.length > 0) {
        // The sum of the values is divided by their count as a string; for example, values 2, 4
        // and 9 give 15 / 3 = 5.
        value = SqlOperators.divide(value, String.valueOf(ar.length), param.resultType);
        resDataType = param.resultType;
      } else {
        // no values: the average is 0
        value = new Long(0);
        resDataType = Types.BIGINT;
      }
    } else {
      value = param.result;
      resDataType = param.resultType;
    }
    return value;
  }
}
