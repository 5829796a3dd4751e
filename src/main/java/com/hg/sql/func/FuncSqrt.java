/*
 * Returns the square root of its one argument as a DOUBLE computed by Math.sqrt.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSqrt extends Function {

    public FuncSqrt() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("d", Types.DOUBLE));
    }

    protected Object calculate(HashMap params) throws AppException {

        // A missing value defaults to 0.0. A negative value yields NaN rather than an exception.
        double dValue = ParamUtils.get(params, "d", 0.0);

        resDataType = Types.DOUBLE;

        return new Double(Math.sqrt(dValue));    
    }
}
