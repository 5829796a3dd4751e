/*
 * Computes the cosine of its single argument, taken in radians, and reports a DOUBLE between -1
 * and 1.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncCos extends Function {
  public FuncCos() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM",Types.DOUBLE));
  }
  protected Object calculate(HashMap p) throws AppException {
    double num1 = 0;
    resDataType = Types.DOUBLE;
    num1 = Convert.toDouble(p.get("ITEM"));
    return new Double(Math.cos(num1));
  }
}
