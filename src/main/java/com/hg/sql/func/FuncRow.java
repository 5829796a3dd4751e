/*
 * Implements ROW: builds a single Row whose columns F1, F2 and so on hold the arguments' results
 * in order.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.sql.SqlExpression;

import java.util.HashMap;

/**
 * 函数ROW(),创建一个带指定列的直接行
 */
public class FuncRow extends Function {

    protected Object calculate(HashMap vars) throws AppException {

        Row row = new Row();
        for (int i = 0; i < params.size(); i++) {
            SqlExpression expr = (SqlExpression) params.get(i);
            row.fields.add(new Field("F" + (i + 1), 12));
            // Each argument's result is cast to String, so a non-string result throws
            // ClassCastException.
            row.set("F" + (i + 1), (String) expr.result);
        }

        resDataType = 1;

        return row;
    }

}
