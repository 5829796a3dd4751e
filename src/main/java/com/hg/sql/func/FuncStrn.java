/*
 * Returns str repeated n times by handing both values to StringUtils.repeat.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncStrn extends Function {

    public FuncStrn() {
    	minParam = 2;
        maxParam = minParam;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("n", Types.DOUBLE));
    }

    protected Object calculate(HashMap params) throws AppException {

        String str = ParamUtils.get(params, "str", "");
        // n is declared DOUBLE but is read as an int and defaults to 0. No resDataType is assigned
        // in this method.
        int n = ParamUtils.get(params, "n", 0);

        return StringUtils.repeat(str, n);
    }

}
