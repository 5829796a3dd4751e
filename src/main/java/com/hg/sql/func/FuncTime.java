/*
 * Returns the time-of-day part of a date-time string, formatted by DateUtils.formatTime. It takes
 * zero or one argument, and with none it uses the current moment.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public class FuncTime extends Function {
    public FuncTime() {
        //set the min and max param count
        minParam = 0;
        maxParam = 1;

        defParams.add(new NamedField("date", Types.VARCHAR));
    }

    protected Object calculate(HashMap paramValues) throws AppException {
        // With no argument, the current date-time string is produced here and then parsed back on
        // the next step.
        String dateStr = ParamUtils.get(paramValues, "date", DateUtils.currentDateTime());
        Date date;
        try {
            date = DateUtils.parseDateTime(dateStr);
        } catch (Exception e) {
            date = new Date();
        }
        return DateUtils.formatTime(date);
    }
}
