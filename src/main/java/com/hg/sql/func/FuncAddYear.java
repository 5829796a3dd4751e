/*
 * Moves a date by whole years and returns a DATE; the current date-time and a count of 1 are
 * passed as defaults.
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

public class FuncAddYear extends Function {
  public FuncAddYear() {
    minParam = 0;
    maxParam = 2;
    defParams.add(new NamedField("date", Types.VARCHAR));
    defParams.add(new NamedField("n", Types.BIGINT));
  }

  protected Object calculate(HashMap p) throws AppException {
    String date = ParamUtils.get(p, "date", DateUtils.currentDateTime());
    int n = ParamUtils.get(p, "n", 1);
    Date d;
    // The text is tried as a date-time, then as a plain date, and falls back to the current time
    // if neither parses.
    try {
      d = DateUtils.parseDateTime(date);
    } catch (Exception e2) {
      try {
        d = DateUtils.parseDate(date);
      } catch (Exception e3) {
        d = new Date();
      }
    }
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    // Calendar adjusts a February 29 to February 28 when the target year is not a leap year.
    c.add(Calendar.YEAR, n);
    resDataType = Types.DATE;
    return c.getTime();
  }
}
