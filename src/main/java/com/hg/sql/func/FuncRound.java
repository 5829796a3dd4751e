/*
 * Implements ROUND: rounds a number to nDec decimal places, returning a Long for zero or negative
 * places and a Double otherwise.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数ROUND(dNum,nDec)
 */
public class FuncRound extends Function {
    public FuncRound() {
        minParam = 1;
        maxParam = 2;

        defParams.add(new NamedField("dNum", Types.DOUBLE));
        defParams.add(new NamedField("nDec", Types.BIGINT));
    }

    public Object calculate(HashMap vars) throws AppException {
        double d = ParamUtils.get(vars, "dNum", 0.00);
        int dec = ParamUtils.get(vars, "nDec", 0);

        resDataType = Types.DOUBLE;
        Number ret;
        // With no decimals Math.round is used directly: 2.5 gives 3 and -2.5 gives -2.
        if (dec == 0) {
            resDataType = Types.BIGINT;
            ret = new Long(Math.round(d));
        } else {
            // The value is scaled, rounded and scaled back: 3.14159 with 2 gives 314.159, then
            // 314, then 3.14.
            ret = new Double(
                    Math.round(d * Math.pow(10, dec)) / Math.pow(10, dec));
        }

        // A negative dec rounds to tens, hundreds and so on: 1234.5 with -2 gives 12.345, then 12,
        // then 1200.
        if (dec < 0) {
            ret = new Long(((Double) ret).longValue());
            resDataType = Types.BIGINT;
        }

        return ret;
    }

}
