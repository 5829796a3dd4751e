/*
 * Hands a task to the connection's addTask and returns its result unchanged.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public class FuncAddTask extends Function {
  public FuncAddTask() {
    minParam = 1;
    maxParam = 3;
    defParams.add(new NamedField("funcExp", Types.DOUBLE));
    defParams.add(new NamedField("startTime", Types.VARCHAR));
    defParams.add(new NamedField("period", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    // The expression text defaults to "0", the start time to the current moment, and the period to
    // 0 when those arguments are omitted.
    return conn.addTask(ParamUtils.get(p, "funcExp", "0"), ParamUtils.getParam(p, "startTime", new Date()), ParamUtils.get(p, "period", 0));
  }
}
