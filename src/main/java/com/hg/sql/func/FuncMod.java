/*
 * Implements MOD: reads two integers and returns the remainder of the first divided by the second
 * as a Long.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数MOD(n1,n2) :返回n1/n2的余数
 */
public class FuncMod extends Function {
    public FuncMod() {
        minParam = 2;

        defParams.add(new NamedField("n1", Types.BIGINT));
        defParams.add(new NamedField("n2", Types.BIGINT));
    }

    protected Object calculate(HashMap vars) throws AppException {
        int n1 = ParamUtils.get(vars, "n1", 0);
        int n2 = ParamUtils.get(vars, "n2", 0);

        resDataType = Types.BIGINT;

        // Java's % keeps the dividend's sign, so MOD(-7,3) gives -1 and MOD(7,-3) gives 1; an n2
        // of 0 makes % throw ArithmeticException.
        return new Long(n1 % n2);
    }
}
