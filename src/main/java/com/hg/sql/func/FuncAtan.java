/*
 * Computes the arc tangent, in radians between -π/2 and π/2, of its single numeric argument and
 * reports it as a DOUBLE.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncAtan extends Function {
  public FuncAtan() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM", Types.DOUBLE));
  }

  protected Object calculate(HashMap p) throws AppException {
    double num = 0;
    resDataType = Types.DOUBLE;
    num = Convert.toDouble(p.get("ITEM"));
    return new Double(Math.atan(num));
  }
}
