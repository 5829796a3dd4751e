/*
 * Rounds its numeric argument up to the nearest whole number and returns it as a BIGINT; for
 * example, 2.1 gives 3 and -2.5 gives -2.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncCeil extends Function {
  public FuncCeil() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM", Types.DOUBLE));
  }

  protected Object calculate(HashMap p) throws AppException {
    double num = 0;
    resDataType = Types.BIGINT;
    num = Convert.toDouble(p.get("ITEM"));
    return new Long((long)Math.ceil(num));
  }
}
