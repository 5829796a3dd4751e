/*
 * Returns 1, 0 or -1 as a BIGINT, chosen by the sign of its one argument read as a double.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSign extends Function {

    public FuncSign() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("val", Types.BIGINT));
    }

    protected Object calculate(HashMap params) throws AppException {

        // A missing value defaults to 0.0 and so yields 0, while NaN fails both tests and falls
        // through to -1.
        double nValue = ParamUtils.get(params, "val", 0.0);

        resDataType = Types.BIGINT;

        if (nValue > 0) {
        	return new Long(1);
        }else if (nValue == 0) {
        	return new Long(0);
        }else {
        	return new Long(-1);
        }  
    }
}
