package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlOperators;

import java.sql.Types;
import java.util.HashMap;

public class FuncSum extends ScalarFunction {

    public FuncSum() {
        //set the min and max param count
        minParam = 1;
        maxParam = minParam;

        defParams.add(new NamedField("ITEM", Types.DOUBLE));
    }

    protected Object calculate(HashMap paramValues) throws AppException {
        Object sum = null;
        SqlExpression param = (SqlExpression) this.params.get(0);

        // 3 marks a single value instead of a column of values
        if (param.resultStyle != 3) {
            Object[] values = (Object[]) param.result;

            for (int i = 0; i < values.length; i++) {
                // The first element seeds the sum, so its type carries through SqlOperators.add.
                // An empty column leaves sum null.
                if (i == 0) {
                    sum = values[i];
                } else {
                    sum = SqlOperators.add(sum, values[i], param.resultType);
                }
            }
        } else {
            sum = param.result;
        }

        // The result is typed long only when the input resultType is BIGINT; any other resultType is reported as
        // double.
        if (param.resultType == Types.BIGINT)
            resDataType = Types.BIGINT;
        else
            resDataType = Types.DOUBLE;

        return sum;
    }
}
