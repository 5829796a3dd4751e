/*
 * Returns the character count of its argument as a BIGINT Long, with a missing value read as the
 * empty string and so counted as 0.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLength extends Function {


  public FuncLength () {
    this.minParam = 1;
    this.maxParam = 1;
    this.defParams.add(new NamedField("ITEM", Types.VARCHAR));
  }

  protected Object calculate(HashMap args) throws AppException {
    String    s;

    this.resDataType = Types.BIGINT;
    s = ParamUtils.get(args, "ITEM", "");
    return new Long(s.length());
  }

}
