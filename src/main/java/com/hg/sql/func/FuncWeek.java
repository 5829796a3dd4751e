/*
 * Returns the week of the year for an optional date string as a BIGINT, defaulting to the current
 * date-time. The string is tried first as a date, then as a date-time, and input that cannot be
 * parsed quietly becomes the current moment rather than an error.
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

public class FuncWeek extends Function {

    public FuncWeek() {
        super();
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {
        String dt = ParamUtils.get(params, "date",
                                        DateUtils.currentDateTime());
        Date dat;
        try {
            dat = DateUtils.parseDate(dt);
        } catch (Exception e) {
            try {
                dat = DateUtils.parseDateTime(dt);
            } catch (Exception e2) {
                dat = new Date();
            }
        }
        // Week numbering follows the default locale's first-day-of-week and minimal-days rules.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dat);
        resDataType = Types.BIGINT;
        return new Long(cal.get(Calendar.WEEK_OF_YEAR));
    }

}
