/*
 * Strips leading and trailing whitespace from its one argument with String.trim and returns
 * VARCHAR.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncTrim extends Function {

    public FuncTrim() {
        //set the min and max param count
        minParam = 1;
        maxParam = 1;

        defParams.add(new NamedField("str", Types.VARCHAR));
    }

    public Object calculate(HashMap paramValues) throws AppException {
        // A missing argument falls back to the empty-string default, which trims to itself.
        String srcStr = ParamUtils.get(paramValues, "str", "");
        
        resDataType = Types.VARCHAR;        
        
        return srcStr.trim();
    }
}
