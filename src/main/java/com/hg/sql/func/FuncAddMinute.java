/*
 * Moves a date-time by whole minutes and returns a DATE; the current date-time and a count of 1
 * are passed as defaults, and a negative n moves it back.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FuncAddMinute extends Function {
  public FuncAddMinute() {
    minParam = 0;
    maxParam = 2;
    defParams.add(new NamedField("date", Types.VARCHAR));
    defParams.add(new NamedField("n", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    String date = ParamUtils.get(p, "date", DateUtils.currentDateTime());
    int n = ParamUtils.get(p, "n", 1);
    Date d;
    // Only the date-time form is parsed, so a plain date or unreadable text falls back to the
    // current time instead of failing.
    try {
      d = DateUtils.parseDateTime(date);
    } catch (Exception e) {
      d = new Date();
    }
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    c.add(Calendar.MINUTE, n);
    resDataType = Types.DATE;
    return c.getTime();
  }
}
