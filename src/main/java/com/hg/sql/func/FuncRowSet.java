/*
 * Implements ROWSET: collects the Row results of its arguments, in order, into one row set.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.SqlExpression;

import java.util.HashMap;

/**
 * 函数ROWSET(),创建一个或多个ROW生成一个行集
 */
public class FuncRowSet extends Function {

    public Object calculate(HashMap vars) throws AppException {
        RowSet rs = null;
        Row r = null;
        for (int i = 0; i < params.size(); i++) {
            SqlExpression expr = (SqlExpression) params.get(i);

            r = (Row) expr.result;
            // The first row's fields become the row set's fields for every row; with no arguments
            // the result is null.
            if (i == 0) rs = new RowSet(r.fields);
            rs.add(r);
        }

        resDataType = 9001;

        return rs;
    }

}
