/*
 * Returns the absolute distance in days, fraction included, between two date-time strings as a
 * DOUBLE; a missing argument counts as now.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 返回日期时间DATE1和DATE2之间相隔的天数，带精确到小数天
 * DAYBETWEEN()
 */

public class FuncDayBetween extends Function {
    public FuncDayBetween(){
        minParam = 1;
        maxParam = 2;
        defParams.add(new NamedField("date1",Types.VARCHAR));
        defParams.add(new NamedField("date2",Types.VARCHAR));
    }
    protected Object calculate(HashMap paramMap) throws AppException {
        String date1 = ParamUtils.get(paramMap,"date1",DateUtils.currentDateTime());
        String date2 = ParamUtils.get(paramMap,"date2",DateUtils.currentDateTime());
        this.resDataType = Types.DOUBLE;
        // 86400000 is the milliseconds in a day, so a diffMillis result of 129600000 gives 1.5;
        // abs means the argument order does not matter.
        return new Double((double)Math.abs(DateUtils.diffMillis(date1,date2))/86400000d);
    }
}
