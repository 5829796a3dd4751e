/*
 * Replaces the n-th segment of a separated string with a new segment and returns the rejoined
 * string as VARCHAR. Exactly four arguments are taken. An n below 1 returns the input unchanged,
 * and an n past the last segment first pads the list with empty segments.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSetSeg extends Function {

    public FuncSetSeg() {
        minParam = 4;
        maxParam = minParam;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("sep", Types.VARCHAR));
        defParams.add(new NamedField("n", Types.BIGINT));
        defParams.add(new NamedField("seg", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {

        String str = ParamUtils.get(params, "str", "");
        String sep = ParamUtils.get(params, "sep", ",");
        // n is 1-based and becomes a 0-based index here, so an n of 0 or less gives a negative
        // index and takes the early return.
        int nValue = ParamUtils.get(params, "n", 1) - 1;

        if (nValue < 0)
            return str;

        String strSeg = ParamUtils.get(params, "seg", ",");
        String[] values = StringUtils.split(str, sep);

        resDataType = Types.VARCHAR;
        // Example: for str "a,b", sep "," and n=4, if split yields two values the array grows to
        // four slots, slots 2 and 3 stay null and print as empty, and the result is a,b,,X.
        if (values.length <= nValue) {
            String[] newValues = new String[nValue + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            values = newValues;
        }

        values[nValue] = strSeg;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                result.append(sep);
            }
            if (values[i] != null) {
                result.append(values[i]);
            }
        }
        return result.toString();
    }
}
