/*
 * Creates a new text-mode LOB in storage and returns its file name, which later calls take as the
 * LOB's id.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncCLob extends Function {

  public FuncCLob() {
    minParam = 0;
    maxParam = 1;
    defParams.add(new NamedField("value", Types.VARCHAR));
  }

  protected Object calculate(HashMap p) throws AppException {
    LobStorage lob = new LobStorage(LobStorage.getStorage(), LobStorage.MODE_TEXT);
    String textValue = ParamUtils.get(p, "value", "");
    // The initial text is written only when it is non-empty, so calling with no argument leaves an
    // empty LOB.
    if (textValue.length() > 0) {
      lob.write(textValue);
    }

    return lob.fileName;
  }
}
