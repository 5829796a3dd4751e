/*
 * Reads a session variable by name from this.conn.variables, giving "" when it is absent.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.SqlOperators;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncGetVar extends Function {


	public  FuncGetVar() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("name", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		Object value;
		String name;

		name = (String) args.get("name");
		value = ParamUtils.get(this.conn.variables, name, "");
		// The type code is computed from the stored value itself rather than fixed, since a
		// variable can hold a value of any kind.
		this.resDataType = SqlOperators.typeCode(value); 
		return value;
	}

}
