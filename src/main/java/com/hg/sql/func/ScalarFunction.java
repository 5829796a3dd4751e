/*
 * Evaluates each argument expression against the current data, then calls calculate exactly once,
 * without the base class's array-mode handling. Results are keyed by declared parameter names, and
 * extra arguments beyond defParams are dropped rather than given positional keys.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlExpression;
import com.hg.sql.NamedField;

import java.util.HashMap;

public class ScalarFunction extends Function {

    public ScalarFunction() {
        super();
    }

    public void eval(SqlSession conn) throws AppException {
        this.conn = conn;
        // evaluate SQL expressions
        for (int i = 0; i < params.size(); i++) {
            SqlExpression expr = (SqlExpression) params.get(i);
            expr.currentRow = data;
            expr.rowMode = dataStyle;
            expr.execute(conn);
        }
        // calculate result
        HashMap param = new HashMap();
        SqlExpression expr;
        for (int i = 0; i < params.size(); i++) {
            expr = (SqlExpression) params.get(i);
            if (i < defParams.size()) {
                param.put(((NamedField) defParams.get(i)).name, expr.result);
            }
        }
        // The result is always single-valued, whatever dataStyle was.
        resDataStyle = 3;
        result = calculate(param);
    }

}
