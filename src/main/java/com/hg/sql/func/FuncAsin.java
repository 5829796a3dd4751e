/*
 * Computes the arc sine, in radians, of its single numeric argument and reports a DOUBLE;
 * Math.asin gives NaN for any input outside -1 to 1.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncAsin extends Function {
  public FuncAsin() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM", Types.DOUBLE));
  }

  protected Object calculate(HashMap p) throws AppException {
    double num = 0;
    resDataType = Types.DOUBLE;
    num = Convert.toDouble(p.get("ITEM"));
    return new Double(Math.asin(num));
  }
}
