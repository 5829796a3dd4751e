/*
 * Cuts a string into chunks of n characters and returns them as a one-column row set (F1), where
 * the last chunk holds any shorter remainder. An n of zero or less throws AppException instead of
 * returning rows.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.ValueUtils;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncSplitn extends Function {

    public FuncSplitn() {
    	minParam = 2;
        maxParam = minParam;
        defParams.add(new NamedField("str", Types.VARCHAR));
        defParams.add(new NamedField("n", Types.BIGINT));
    }

    protected Object calculate(HashMap params) throws AppException {

        String str = ParamUtils.get(params, "str", "");
        int nValue = ParamUtils.get(params, "n", 0);

        if (nValue > 0) {					
	        // count is ceil(length / n). For "abcde" with n=2 it is ceil(2.5) = 3, which gives the
	        // rows ab, cd and e. An empty string gives 0 rows.
	        int count = ValueUtils.toInt(String.valueOf(Math.round(Math.ceil((str.length()+0.0)/(nValue+0.0)))));
	
	        ArrayList fields = new ArrayList();
	        fields.add(new Field("F1", Types.VARCHAR));
	        RowSet rs = new RowSet(fields);
	        Row row;
	        
	        for (int i = 0; i < count; i++) {
	            row = rs.add(i);
	            // When the chunk would run past the end, everything from i*n onward is taken
	            // instead, which is the e row in the example above.
	            if ((i+1)*nValue > str.length()) {
		        	row.set("F1", str.substring(i * nValue));
	            } else {
	            	row.set("F1", str.substring(i * nValue, (i+1)*nValue));
	            }
	        }
	
	        resDataType = 9001;			        
	        
	        return rs;
        } else {
        	throw new AppException("参数值错误");
        }
    }
}
