package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.util.HashMap;

public class FuncUpper extends Function {

    public FuncUpper() {
        minParam = 1;
        maxParam = minParam;
        defParams.add(new NamedField("str", 12));
    }

    protected Object calculate(HashMap params) throws AppException {

        // The raw map value is used with no default, so a null str throws here.
        String str = (String) params.get("str");
        resDataType = 12;
        // Uses the default locale's case rules.
        return str.toUpperCase();   
    }
}
