/*
 * Computes the angle in radians, from -π to π, of the point whose y is the first argument and
 * whose x is the second, and reports a DOUBLE.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncAtan2 extends Function {
  public FuncAtan2() {
    minParam = 2;
    maxParam = 2;
    defParams.add(new NamedField("ITEM1", Types.DOUBLE));
    defParams.add(new NamedField("ITEM2", Types.DOUBLE));
  }

  protected Object calculate(HashMap p) throws AppException {
    double num1 = 0;
    double num2 = 0;
    resDataType = Types.DOUBLE;
    num1 = Convert.toDouble(p.get("ITEM1"));
    num2 = Convert.toDouble(p.get("ITEM2"));
    // The first argument is y, so atan2(1, 1) gives π/4, while atan2(1, -1) gives 3π/4.
    return new Double(Math.atan2(num1, num2));
  }
}
