package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlOperators;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数MIN(对集合/对行)，返回行集/行中最小值，只能有一个参数
 */
public class FuncMin extends Function {
    public FuncMin() {
        minParam = 1;
        maxParam = 1;
        defParams.add(new NamedField("ITEM", Types.DOUBLE));
    }

    /**
     * The parameter is either a single value or a set of values. The result takes the parameter's
     * resultType as its type.
     */
    protected Object calculate(HashMap vars) throws AppException {

        Object ret = "";

        SqlExpression param = (SqlExpression) params.get(0);
        if (param.resultStyle == 3) {
            //参数是一个值
            ret = param.result;
        } else {
            // Any other resultStyle is expected to carry an Object[]. An empty array leaves the
            // initial empty string as the result.
            Object[] values = (Object[]) param.result;
            if (values.length > 0) {
                ret = values[0];
                for (int i = 1; i < values.length; i++) {
                    // The comparison is strictly greater-than, so among equal minima the earliest
                    // element is kept. resultType gives the type used for comparing.
                    if (SqlOperators.compare(ret, values[i], param.resultType) > 0)
                        ret = values[i];
                }
            }
        }

        resDataType = param.resultType;

        return ret;
    }

}
