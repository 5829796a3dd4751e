/*
 * Splits a string on a separator and returns the pieces as a row set with one VARCHAR column, F1,
 * holding one row per piece in split order. The separator defaults to a comma when omitted.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncSplit extends Function {

    public FuncSplit() {
        minParam = 1;
        maxParam = 2;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("sep", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {

        String str = ParamUtils.get(params, "str", "");
        String sep = ParamUtils.get(params, "sep", ",");

        String values[] = StringUtils.split(str, sep);

        ArrayList fields = new ArrayList();
        fields.add(new Field("F1", Types.VARCHAR));
        RowSet rs = new RowSet(fields);
        for (int i = 0; i < values.length; i++) {
        	// Each piece goes into the F1 column of a newly added row, so row order follows piece
        	// order.
        	rs.add().set("F1", values[i]);
        }

        // FuncSplitn sets the same type code 9001 for its own row-set result.
        resDataType = 9001;
        
        return rs;
    }
}
