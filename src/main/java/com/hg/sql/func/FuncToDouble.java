/*
 * Converts its one argument to a double through ParamUtils and returns it as a DOUBLE, with 0.0
 * when the argument is missing.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncToDouble extends Function {

    public FuncToDouble() {
        minParam = 1;
        
        defParams.add(new NamedField("str", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {

        // The parameter is declared VARCHAR, so turning the text into a number is left to
        // ParamUtils.get.
        double dValue = ParamUtils.get(params, "str", 0.0);

        resDataType = Types.DOUBLE;

        return new Double(dValue);
    }
}
