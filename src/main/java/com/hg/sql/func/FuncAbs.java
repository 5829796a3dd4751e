package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;

import java.sql.Types;
import java.util.HashMap;

public class FuncAbs extends Function {
  public FuncAbs() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("d", Types.DOUBLE));
  }

  /**
   * The result type follows the argument's resultType, so a BIGINT argument stays integral and anything
   * else is treated as a double.
   */
  protected Object calculate(HashMap p) throws AppException {
    long iResult = 0;
    double dResult = 0;
    SqlExpression param = (SqlExpression) params.get(0);
    resDataType = param.resultType;
    // Only BIGINT takes the long path, so -5 gives 5 as a Long and -2.5 gives 2.5 as a Double.
    if (param.resultType == Types.BIGINT) {
      iResult = Convert.toLong(p.get("d"));
      return new Long(Math.abs(iResult));
    } else {
      dResult = Convert.toDouble(p.get("d"));
      return new Double(Math.abs(dResult));
    }
  }
}
