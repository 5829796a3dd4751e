package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 函数MONTHDAYS([year][month])
 */

public class FuncMonthDays extends Function {
    public FuncMonthDays() {
        minParam = 0;
        maxParam = 2;

        defParams.add(new NamedField("year", Types.BIGINT));
        defParams.add(new NamedField("month", Types.BIGINT));
    }

    protected Object calculate(HashMap vars) throws AppException {

        Calendar cal = Calendar.getInstance();

        int year = ParamUtils.get(vars, "year", cal.get(Calendar.YEAR));
        int month = ParamUtils.get(vars, "month", cal.get(Calendar.MONTH) + 1);

        // month is 1-based (the default is the current month), so set as a zero-based Calendar
        // month it names the next month. Day 1 of it minus one day is the last day of the month
        // asked for: month 2 in a leap year gives 1 March, then 29 February, so 29.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);

        resDataType = Types.BIGINT;

        return new Long(cal.get(Calendar.DATE));
    }
}
