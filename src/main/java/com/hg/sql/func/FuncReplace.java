/*
 * Implements REPLACE: passes the string, the text to find, its replacement and a start position to
 * StringUtils.replace.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数REPLACE(str,str1,str2[,pos]),将str中从第pos个符开始的str1全部替换为str2
 */
public class FuncReplace extends Function {
    public FuncReplace() {
        minParam = 2;
        maxParam = 4;

        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("str1", Types.VARCHAR));
        defParams.add(new NamedField("str2", Types.VARCHAR));
        defParams.add(new NamedField("pos", Types.BIGINT));
    }

    public Object calculate(HashMap vars) throws AppException {
        String base = ParamUtils.get(vars, "str", "");
        // Only str and str1 are required; an omitted str2 defaults to the empty string and pos
        // defaults to 1.
        String target = ParamUtils.get(vars, "str1", "");
        String replacement = ParamUtils.get(vars, "str2", "");
        int pos = ParamUtils.get(vars, "pos", 1);
        // pos is 1-based in SQL and converted to a 0-based index: pos 3 becomes 2, while 0 or any
        // negative value becomes 0, the same as pos 1.
        if (pos <= 0)
            pos = 0;
        else pos--;

        resDataType = Types.VARCHAR;

        return StringUtils.replace(base, target, replacement, pos);
    }
}
