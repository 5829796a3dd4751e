/*
 * Implements QUARTER: parses an optional date-time string, defaulting to now, and returns the
 * quarter 1 to 4 of its month.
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
 * 函数QUARTER([date])
 */

public class FuncQuarter extends Function {
    public FuncQuarter() {
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        String dateStr = ParamUtils.get(vars, "date", DateUtils.currentDateTime());

        // Unlike MINUTE and MONTH there is no fallback here, so whatever parseDateTime throws on
        // bad input leaves the call.
        Date date = DateUtils.parseDateTime(dateStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int month = cal.get(Calendar.MONTH) + 1;

        resDataType = Types.BIGINT;

        // The month is divided by three and rounded up: May, month 5, gives ceil(1.67) = 2.
        return new Long(Math.round(Math.ceil(month / 3.0)));
    }
}
