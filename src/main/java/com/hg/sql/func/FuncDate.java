/*
 * Normalises a date string by parsing it with DateUtils.parseDate and formatting it back, using
 * today's date when the argument is absent.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * 转换日期字符串，返回日期字符串
 * DATE()
 */

public class FuncDate extends Function {
    public FuncDate(){
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("date",Types.VARCHAR));
    }
    protected Object calculate(HashMap paramMap) throws AppException {
        String dateStr = ParamUtils.get(paramMap,"date", DateUtils.currentDate());
        Date date = null;
        try{
            date = DateUtils.parseDate(dateStr);
        }catch(Exception e){
            date = new Date();
        }
        return DateUtils.formatDate(date);
    }

}
