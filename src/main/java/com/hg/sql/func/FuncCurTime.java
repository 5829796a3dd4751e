/*
 * Returns the current time as the text DateUtils.currentTime gives, with the result typed as
 * VARCHAR.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.DateUtils;

import java.sql.Types;
import java.util.HashMap;

/**
 * 返回当前时间
 * CURTIME()
 */

public class FuncCurTime extends Function {
    protected Object calculate(HashMap paramMap) throws AppException {
        this.resDataType = Types.VARCHAR;
        return DateUtils.currentTime();
    }
}
