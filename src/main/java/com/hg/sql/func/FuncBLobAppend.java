package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncBLobAppend extends Function {

  public FuncBLobAppend() {
    minParam = 2;
    maxParam = 2;
    defParams.add(new NamedField("id", Types.VARCHAR));
    defParams.add(new NamedField("value", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    // The id names an existing byte LOB; the value is appended, and the function returns an
    // empty VARCHAR.
    LobStorage lob = new LobStorage(ParamUtils.get(p, "id", ""), LobStorage.MODE_BYTES);
    lob.write(ParamUtils.get(p, "value", ""));
    resDataType = Types.VARCHAR;
    return "";
  }
}
