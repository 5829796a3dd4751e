/*
 * Implements RPAD: pads a string on the right to length n through StringUtils.rpad and returns a
 * VARCHAR result.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数RPAD(str,n,[padchar]),将str右补齐到长度n
 */
public class FuncRpad extends Function {
    public FuncRpad() {
        minParam = 2;

        maxParam = 3;

        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("n", Types.BIGINT));
        defParams.add(new NamedField("str1", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {
        String str = ParamUtils.get(vars, "str", "");
        // The padding is the third argument, registered as str1, and defaults to a single space.
        String replacement = ParamUtils.get(vars, "str1", " ");
        // n falls back to 0 when absent, although minParam already requires it.
        int size = ParamUtils.get(vars, "n", 0);

        resDataType = Types.VARCHAR;

        return StringUtils.rpad(str, size, replacement);
    }
}
