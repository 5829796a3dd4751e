/*
 * Builds a string of n spaces and returns it as VARCHAR.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSpace extends Function {

    public FuncSpace() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("n", Types.DOUBLE));
    }

    protected Object calculate(HashMap params) throws AppException {

        // The parameter is declared DOUBLE but is read as an int. An n of zero or below, or a
        // missing n (default 0), skips the loop and gives an empty string.
        int nValue = ParamUtils.get(params, "n", 0);

        resDataType = Types.VARCHAR;

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < nValue; i++) {
            sb.append(' ');
        }

        return sb.toString();
    }

}
