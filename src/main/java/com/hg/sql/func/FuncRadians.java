/*
 * Implements RADIANS: converts an angle in degrees to radians as a Double.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数RADIANS(n) :返回角度n号相应的弧度
 */
public class FuncRadians extends Function {
    public FuncRadians() {
        minParam = 1;
        maxParam = 1;

        defParams.add(new NamedField("d", Types.DOUBLE));
    }

    protected Object calculate(HashMap vars) throws AppException {
        double d = ParamUtils.get(vars, "d", 0.0);
        resDataType = Types.DOUBLE;
        // Degrees are divided by 180 and multiplied by pi, so 180 gives pi and 90 gives pi/2.
        return new Double(d / 180.0 * Math.PI);
    }
}
