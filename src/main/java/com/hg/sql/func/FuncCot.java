/*
 * Computes the cotangent as 1/tan of its argument in radians, returning a DOUBLE.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncCot extends Function {
  public FuncCot() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("d",Types.DOUBLE));
  }
  protected Object calculate(HashMap p) throws AppException {
    // A missing argument becomes 0.0, where tan is 0 and the double division gives Infinity.
    double result = ParamUtils.get(p,"d",0.0);
    resDataType = Types.DOUBLE;
    return new Double(1/Math.tan(result));
  }
}
