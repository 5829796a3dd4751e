/*
 * Returns today's date as the text DateUtils.currentDate gives, with the result typed as VARCHAR.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.DateUtils;

import java.sql.Types;
import java.util.HashMap;

/**
 * 返回当前日期
 * CURDATE()
 */

public class FuncCurDate extends Function {
    protected Object calculate(HashMap paramMap) throws AppException {
        this.resDataType = Types.VARCHAR;
        return DateUtils.currentDate();
    }
}
