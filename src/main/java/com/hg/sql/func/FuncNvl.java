/*
 * Implements NVL: returns the first argument unless its text is empty, otherwise the second, and
 * keeps the chosen argument's own result type.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数NVL(item,val)
 */
public class FuncNvl extends Function {
    public FuncNvl() {
        minParam = 2;

        defParams.add(new NamedField("item", Types.VARCHAR));
        defParams.add(new NamedField("val", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {
        Object item = ParamUtils.get(vars, "item", (Object) "");
        Object val = ParamUtils.get(vars, "val", (Object) "");
        // Emptiness is judged on toString(), so any value whose text form is empty falls back to
        // val.
        if (item.toString().length() > 0) {
            // The type is taken from the parameter expression that is actually returned.
            resDataType = ((SqlExpression) params.get(0)).resultType;
            return item;
        } else {
            resDataType = ((SqlExpression) params.get(1)).resultType;
            return val;
        }
    }
}
