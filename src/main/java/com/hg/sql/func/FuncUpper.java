package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncUpper extends Function {

    public FuncUpper() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("str", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {

        // A null str gives an empty string, and any other value its text.
        String str = ParamUtils.get(params, "str", "");
        resDataType = Types.VARCHAR;
        // Uses the default locale's case rules.
        return str.toUpperCase();   
    }
}
