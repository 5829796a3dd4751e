/*
 * Stores a value under a name in the connection's variables and returns the value passed through
 * ValueUtils.copyValue.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.ValueUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncSetVar extends Function {

    public FuncSetVar() {
    	minParam = 1;
    	maxParam = 2;
        defParams.add(new NamedField("name", Types.VARCHAR));
        defParams.add(new NamedField("value", Types.VARCHAR));
    }

    protected Object calculate(HashMap params) throws AppException {
        // name is cast with no default, so it is whatever the parameter map holds under that key,
        // null included.
        String name = (String) params.get("name");
        
        // An omitted value stores an empty string under the name.
        Object value = ParamUtils.get(params, "value", (Object) "");
        
        // Only the variables held by this function's connection are written.
        conn.variables.put(name, value);
        
        return ValueUtils.copyValue(value);
    }
}
