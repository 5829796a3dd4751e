/*
 * Implements PI, a function that takes no arguments and returns Math.PI as a DOUBLE result.
 */
package com.hg.sql.func;

import com.hg.core.AppException;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数PI() :返回圆周率
 */
public class FuncPi extends Function {
    public FuncPi() {
        maxParam = 0;
    }

    protected Object calculate(HashMap vars) throws AppException {

        resDataType = Types.DOUBLE;
        return new Double(Math.PI);
    }
}
