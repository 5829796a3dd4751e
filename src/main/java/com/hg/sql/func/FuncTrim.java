package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.util.HashMap;

public class FuncTrim extends Function {

    public FuncTrim() {
        //set the min and max param count
        minParam = 1;
        maxParam = 1;

        defParams.add(new NamedField("str", 12));
    }

    public Object calculate(HashMap paramValues) throws AppException {
        String srcStr = ParamUtils.get(paramValues, "str", "");
        
        resDataType = 12;        
        
        // Strips leading and trailing characters up to and including space; a missing str gives
        // "".
        return srcStr.trim();
    }
}
