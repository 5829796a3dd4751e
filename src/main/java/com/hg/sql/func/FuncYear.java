/*
 * Returns the calendar year of an optional date string as a BIGINT, defaulting to the current
 * date-time. Parsing tries a date first, then a date-time, and input that cannot be parsed yields
 * the current year instead of an error.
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

public class FuncYear extends Function {

    public FuncYear() {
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
        Calendar cal = Calendar.getInstance();
        cal.setTime(dat);
        // The result type is set on every call, so callers read BIGINT together with the value.
        resDataType = Types.BIGINT;
        return new Long(cal.get(Calendar.YEAR));
    }

}
