/*
 * Implements POWER: raises the first number to the power of the second with Math.pow and returns a
 * Double.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数POWER(d1,d2) 返回d1的d2次方
 */
public class FuncPower extends Function {
    public FuncPower() {
        minParam = 2;

        defParams.add(new NamedField("d1", Types.DOUBLE));
        defParams.add(new NamedField("d2", Types.DOUBLE));
    }

    protected Object calculate(HashMap vars) throws AppException {
        double d1 = ParamUtils.get(vars, "d1", 0.0);
        double d2 = ParamUtils.get(vars, "d2", 0.0);
        resDataType = Types.DOUBLE;
        // Math.pow rules apply: POWER(2,10) is 1024.0, POWER(4,0.5) is 2.0, and any base to the
        // power 0 gives 1.0.
        return new Double(Math.pow(d1, d2));
    }
}
