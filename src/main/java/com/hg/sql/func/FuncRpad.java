package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.MapArgs;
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
        String str = MapArgs.getString(vars, "str", "");
        // The pad string is the third parameter and defaults to a single space.
        String replacement = MapArgs.getString(vars, "str1", " ");
        int size = MapArgs.getInt(vars, "n", 0);

        resDataType = Types.VARCHAR;

        return StringUtils.rpad(str, size, replacement);
    }
}
