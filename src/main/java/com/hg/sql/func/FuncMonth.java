/*
 * Implements MONTH: turns an optional date or date-time string into its month number 1 to 12,
 * using the current date-time when no argument is given.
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
 * 函数MONTH([date])
 */

public class FuncMonth extends Function {
    public FuncMonth() {
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        String dateStr = ParamUtils.get(vars, "date", DateUtils.currentDateTime());

        Date date = null;
        // Parsing is tried as a plain date first and then as a date-time, so both forms of input
        // are accepted; if both fail, the current date is used rather than raising an error.
        try {
            date = DateUtils.parseDate(dateStr);
        } catch (Exception ex) {
            try {
                date = DateUtils.parseDateTime(dateStr);
            } catch (Exception e) {
                date = new Date();
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        resDataType = Types.BIGINT;

        // Calendar.MONTH is zero-based, so 1 is added: January yields 1 and December 12.
        return new Long(cal.get(Calendar.MONTH) + 1);
    }
}
