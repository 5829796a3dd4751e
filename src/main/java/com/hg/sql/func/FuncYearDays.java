/*
 * Returns the number of days in a given year as a BIGINT, defaulting to the current year.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;

public class FuncYearDays extends Function {

    public FuncYearDays() {
        super();
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("year", Types.BIGINT));
    }


    protected Object calculate(HashMap params) throws AppException {
        Calendar cal = Calendar.getInstance();
        int year = ParamUtils.get(params, "year", cal.get(Calendar.YEAR));
        // Moving to the first day of the next year and stepping back one day lands on the year's
        // last day, so its day-of-year is the year's length; a leap year gives 366.
        cal.set(Calendar.YEAR, year + 1);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);
        resDataType = Types.BIGINT;
        return new Long(cal.get(Calendar.DAY_OF_YEAR));
    }

}
