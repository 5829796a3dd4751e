package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;
import com.hg.sql.SqlExpression;

import java.sql.Types;
import java.util.HashMap;

public class FuncStrsum extends ScalarFunction {

    public FuncStrsum() {
        //set the min and max param count
        minParam = 1;
        maxParam = 2;

        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("sep", Types.VARCHAR));
    }

    /**
     * Reads the evaluated parameter expressions in this.params, not the params map, so it can see
     * a whole column.
     */
    protected Object calculate(HashMap params) throws AppException {

        StringBuffer sb = new StringBuffer();

        SqlExpression expStr = (SqlExpression) this.params.get(0);
        SqlExpression expSep = null;
        if (this.params.size() > 1) {
            expSep = (SqlExpression) this.params.get(1);
        }

        // 3 marks a single value instead of a column of values
        if (expStr.resultStyle != 3) {
            Object values[] = (Object[]) expStr.result;
            Object sep[] = null;
            if (expSep != null) {
                sep = (Object[]) expSep.result;
            }
            // The separator is taken per row: sep[i] goes before values[i], the first row never gets
            // one, and empty separators are skipped.
            for (int i = 0; i < values.length; i++) {
                if ((sep != null) && (i > 0) && ((String) sep[i]).length() > 0) {
                    sb.append(sep[i]);
                }
                sb.append(values[i]);
            }
        }else {
        	// A single value is appended as is, with no separator.
        	sb.append(expStr.result);
        }

        resDataType = Types.VARCHAR;

        return sb.toString();
    }
}
