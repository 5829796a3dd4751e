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

    /**
     * Unlike Function.eval, this always makes a single calculate call, with no array handling or
     * special parameter types.
     */
    public void eval(SqlSession conn) throws AppException {
        this.conn = conn;
        // evaluate SQL expressions
        for (int i = 0; i < params.size(); i++) {
            SqlExpression n1 = (SqlExpression) params.get(i);
            n1.currentRow = data;
            n1.rowMode = dataStyle;
            n1.execute(conn);
        }
        // calculate result
        HashMap param = new HashMap();
        SqlExpression n2;
        for (int i = 0; i < params.size(); i++) {
            n2 = (SqlExpression) params.get(i);
            // Arguments beyond the declared formal parameters are evaluated but never passed to
            // calculate.
            if (i < defParams.size()) {
                param.put(((NamedField) defParams.get(i)).name, n2.result);
            }
        }
        resDataStyle = 3;
        result = calculate(param);
    }

}
