package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlExpression;
import com.hg.sql.NamedField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for SQL functions: eval evaluates the argument expressions, binds them by formal name and
 * calls calculate once, or once per row in array mode.
 */
public class Function {

    public String name;
    public int minParam = -1;
    public int maxParam = -1;
    public SqlSession conn;

    // parameters
    public Object data; // input data to be processed by the function
    public ArrayList params; // arrays of SQL expressions
    public int dataStyle = 1; // the way data is passed to the function

    // result
    public int resDataStyle = 3; // the way results are defined by the function
    public int resDataType; // the type of the result
    public Object result; // results that match input data set

    public ArrayList defParams = new ArrayList(); // formal parameter names

    protected int rowIndex; // row being calculated in array mode

    public Function() {
        super();
        params = new ArrayList();
    }

    public Function(ArrayList params) {
        super();
        this.params = params;
    }

    public void eval(SqlSession conn) throws AppException {
        // evaluate SQL expressions
        this.conn = conn;
        if (dataStyle == 2) {
            // Array mode starts out expecting an array result; any argument with resultStyle 3
            // switches it back to a single call.
            resDataStyle = 4; // until proved wrong
        }
        SqlExpression expr;
        for (int i = 0; i < params.size(); i++) {
            expr = (SqlExpression) params.get(i);
            expr.currentRow = data;
            expr.rowMode = dataStyle;
            if (i < defParams.size()) {
                // Arguments declared with type 9001 are parsed and given resultType 9001; for kind 7
                // only the left operand is evaluated and its result taken.
                if (((NamedField) defParams.get(i)).type == 9001) {
                    expr.parse();
                    expr.resultType = 9001;
                    if (expr.kind == SqlExpression.KIND_SUBQUERY) {
                       expr.leftOperand.execute(conn);
                       expr.result = expr.leftOperand.result;
                    } else {
                       expr.execute(conn);
                    }
                } else {
                   expr.execute(conn);
                }
            } else {
                expr.execute(conn);
            }
            if (expr.resultStyle == 3) {
                resDataStyle = 3;
            }
        }
        // convert array-array data into row-value data
        if (dataStyle == 2 && resDataStyle == 3) {
            for (int i = 0; i < params.size(); i++) {
                expr = (SqlExpression) params.get(i);
                // Once the call is single-valued, resultStyle 4 arguments are unwrapped so calculate
                // receives plain values.
                if (expr.resultStyle == 4) {
                    expr.unwrapSingleValue();
                }
            }
        }
        // calculate result
        HashMap dataRow = new HashMap();
        if (resDataStyle == 3) {
            for (int i = 0; i < params.size(); i++) {
                expr = (SqlExpression) params.get(i);
                if (i < defParams.size()) {
                    dataRow.put(((NamedField) defParams.get(i)).name, expr.result);
                } else {
                    // Arguments past the formal list are keyed by position, e.g. the third becomes
                    // "F2".
                    dataRow.put(new StringBuffer("F").append(i).toString(),
                                expr.result);
                }
            }
            result = calculate(dataRow);
        } else { // ARRAY_ARRAY
            Object[] row;
            int size = ((RowSet) data).size();
            Object[] results = new Object[size]; // result primary array
            for (int i = 0; i < size; i++) {
                // One map is reused for every row, so calculate must not keep a reference to it.
                dataRow.clear();
                for (int j = 0; j < params.size(); j++) {
                    // Each argument result must be an Object[] at least as long as the RowSet.
                    row = (Object[]) ((SqlExpression) params.get(j)).result;
                    if (j < defParams.size()) {
                        dataRow.put(((NamedField) defParams.get(j)).name, row[i]);
                    } else {
                        dataRow.put(new StringBuffer("F").append(j).toString(), row[i]);
                    }
                }
                rowIndex = i;
                results[i] = calculate(dataRow); // pass a set of args of each row to function
            }
            result = results;
        }
    }

    protected Object calculate(HashMap params) throws AppException {
        // overridden by subclasses; computes one value from the named arguments
        return null;
    }

}
