/*
 * Returns part of a string given a 1-based start and an optional length, and clamps out-of-range
 * positions instead of throwing.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSubstr extends Function {

    public FuncSubstr() {
        minParam = 2;
        maxParam = 3;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("start", Types.BIGINT));
        defParams.add(new NamedField("count", Types.BIGINT));
    }

    protected Object calculate(HashMap params) throws AppException {

        String str = ParamUtils.get(params, "str", "");
        int start = ParamUtils.get(params, "start", 0);
        int count = ParamUtils.get(params, "count", -1);

        // A negative start counts from the end. For "hello", start -2 becomes 5 - 2 + 1 = 4, so
        // the result is lo.
        if (start < 0) {
            start = str.length() + start + 1;
        }

        // A start of 0, or a negative start that reaches before the first character, is clamped to
        // 1.
        if (start <= 0) {
            start = 1;
        }

        resDataType = Types.VARCHAR;

        // count defaults to -1, and any count of zero or less returns the rest of the string from
        // start.
        if (count > 0) {
            if (str.length() > start-1) {
                // When start-1+count reaches the end, the rest of the string is returned, so
                // "hello" with start 4 and count 5 gives lo.
                if (str.length() > (start-1+count)) {
                    return str.substring(start-1, start-1+count);
                } else {
                    return str.substring(start-1);
                }
            } else {
                return "";
            }
        } else {
            if (str.length() > start-1) {
                return str.substring(start-1);
            } else {
                return "";
            }
        }
    }
}
