/*
 * Implements NOW: returns the current moment as a java.util.Date, typed as a DATE result.
 */
package com.hg.sql.func;

import com.hg.core.AppException;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * 函数NOW() :当前日期时间
 */
public class FuncNow extends Function {

    protected Object calculate(HashMap vars) throws AppException {
        resDataType = Types.DATE;
        return new Date();
    }

}
