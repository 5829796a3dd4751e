/*
 * Implements RTRIM: returns StringUtils.rtrim of its single string argument as a VARCHAR result.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数RTRIM(str)
 */
public class FuncRtrim extends Function {
    public FuncRtrim() {
        minParam = 1;
        maxParam = 1;
        defParams.add(new NamedField("str", Types.VARCHAR));
    }

    public Object calculate(HashMap vars) throws AppException {
        // A missing argument would fall back to the empty string, although minParam requires one.
        String str = ParamUtils.get(vars, "str", "");

        resDataType = Types.VARCHAR;

        return StringUtils.rtrim(str);
    }
}
