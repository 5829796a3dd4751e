/*
 * Turns an integer code into a one-character VARCHAR; 65 gives "A", and the cast to char keeps
 * only the low 16 bits.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.NumberUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncChr extends Function {
  public FuncChr() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("ITEM", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    resDataType = Types.VARCHAR;
    return String.valueOf( (char) NumberUtils.toInt(p.get("ITEM")));
  }
}
