/*
 * Implements SECOND: reads an optional date-time string, falling back to the current date-time,
 * and returns its second of the minute as a Long.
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

/**
 * 函数SECOND([date])
 */

public class FuncSecond extends Function {
    public FuncSecond() {
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        // With no argument the default is the current date-time string, so the result is the
        // present second.
        String dateStr = ParamUtils.get(vars, "date", DateUtils.currentDateTime());

        Date date = null;
        try {
            date = DateUtils.parseDateTime(dateStr);
        } catch (Exception e) {
            date = new Date();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        resDataType = Types.BIGINT;

        // The Calendar uses the default time zone, and the value lies between 0 and 59.
        return new Long(cal.get(Calendar.SECOND));
    }
}
