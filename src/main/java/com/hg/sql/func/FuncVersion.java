/*
 * Returns a constant version string as VARCHAR, so every call gives the same text, and takes no
 * arguments.
 */
package com.hg.sql.func;

import com.hg.core.AppException;

import java.sql.Types;
import java.util.HashMap;

public class FuncVersion extends Function {

    public FuncVersion() {
        maxParam = 0;
    }

    protected Object calculate(HashMap params) throws AppException {
        resDataType = Types.VARCHAR;
        return "1.0_bate_060219";
    }

}
