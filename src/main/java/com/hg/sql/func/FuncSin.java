/*
 * Returns the sine of its one argument, taken in radians, as a DOUBLE computed by Math.sin.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSin extends Function {

    public FuncSin() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("d", Types.DOUBLE));
    }

    protected Object calculate(HashMap params) throws AppException {

        // A missing argument defaults to 0.0, which gives a sine of 0.
        double dValue = ParamUtils.get(params, "d", 0.0);

        resDataType = Types.DOUBLE;

        return new Double(Math.sin(dValue));    
    }
}
