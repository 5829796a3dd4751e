/*
 * Opens an existing byte-mode LOB by the id its creation returned and returns what LobStorage.read
 * gives for the requested range.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncBLobRead extends Function {

  public FuncBLobRead() {
    minParam = 1;
    maxParam = 3;
    defParams.add(new NamedField("id", Types.VARCHAR));
    defParams.add(new NamedField("start", Types.BIGINT));
    defParams.add(new NamedField("len", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    LobStorage lob = new LobStorage(ParamUtils.get(p, "id", ""), LobStorage.MODE_BYTES);
    // When omitted, start is passed as 0 and len as -1; both values go straight to
    // LobStorage.read.
    return lob.read(ParamUtils.get(p, "start", 0), ParamUtils.get(p, "len", -1));
  }
}
