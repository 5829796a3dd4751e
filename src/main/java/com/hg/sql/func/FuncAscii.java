/*
 * Returns the numeric code of the first character of its text argument as a BIGINT, or 0 for empty
 * text.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncAscii extends Function {
  public FuncAscii() {
    minParam = 1;
    maxParam = 1;
    defParams.add(new NamedField("CHAR", Types.VARCHAR));
  }

  protected Object calculate(HashMap p) throws AppException {
    resDataType = Types.BIGINT;
    String s = ParamUtils.get(p, "CHAR", "");
    if (s.length() > 0) {
      if (s.length() > 1) {
        s = s.substring(0, 1);
      }
      // The hash of a one-character string equals that character's UTF-16 code, so "AB" is cut to
      // "A" and gives 65.
      return new Long(s.hashCode());
    } else {
      return new Long(0);
    }
  }
}
