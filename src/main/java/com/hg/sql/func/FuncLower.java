/*
 * Lowercases its argument with String.toLowerCase, which follows the default locale's rules, and
 * reads a missing value as the empty string.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLower extends Function {


  public FuncLower () {
    this.minParam = 1;
    this.maxParam = 1;
    this.defParams.add(new NamedField("STR", Types.VARCHAR));
  }

  protected Object calculate(HashMap args) throws AppException {
    String    res;

    res = ParamUtils.get(args, "STR", "");

    this.resDataType = Types.VARCHAR;
    return res.toLowerCase();
  }

}
