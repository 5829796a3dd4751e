/*
 * Returns the day of the month, 1 to 31, of a date or date-time string as a BIGINT Long, using the
 * current date-time when no argument is given.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 返回日期 d 在当月是第几日
 */

public class FuncDay extends Function {
    public FuncDay(){
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date",Types.VARCHAR));
    }

    protected Object calculate(HashMap paramMap) throws AppException {
        Date date = null;
        String dateStr = ParamUtils.get(paramMap,"date",DateUtils.currentDateTime());
        try{
            date = DateUtils.parseDate(dateStr);
        }catch(Exception e){
            try{
                date = DateUtils.parseDateTime(dateStr);
            }catch(Exception e1){
                date = new Date();
            }
        }
        Calendar cld = Calendar.getInstance();
        cld.setTime(date);
        this.resDataType =  Types.BIGINT;
        return new Long(cld.get(Calendar.DAY_OF_MONTH));
    }
}
