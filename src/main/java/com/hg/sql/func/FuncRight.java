/*
 * Implements RIGHT: returns the last count characters of a string.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数RIGHT(str,count)
 */
public class FuncRight extends Function {
    public FuncRight() {
        minParam = 2;
        maxParam = 2;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("count", Types.BIGINT));
    }

    protected Object calculate(HashMap vars) throws AppException {
        String str = ParamUtils.get(vars, "str", "");
        int count = ParamUtils.get(vars, "count", -1);

        resDataType = Types.VARCHAR;

        // A count of zero or less returns an empty string.
        if (count > 0) {
            // The test amounts to length >= count: RIGHT('abcdef',3) gives 'def', while a count
            // longer than the string returns the whole string.
            if (str.length() > count - 1)
                return str.substring(str.length() - count);
            else return str;
        } else return "";
    }
}
