/*
 * Converts its one argument to an int through ParamUtils and returns it widened to a Long typed
 * BIGINT.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncToInt extends Function {

    public FuncToInt() {
        minParam = 1;
        
        defParams.add(new NamedField("str", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {

    	// The value passes through an int, so it stays within int range before widening, and a
    	// missing value gives 0.
    	int value = ParamUtils.get(params, "str", 0);

        resDataType = Types.BIGINT;

        return new Long(value);
    }
}
