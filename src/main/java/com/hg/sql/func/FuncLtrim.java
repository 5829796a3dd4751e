/*
 * Trims the left side of a string through StringUtils.trimLeft, reading a missing argument as the
 * empty string, and returns a VARCHAR.
 */
package com.hg.sql.func;

import com.hg.core.StringUtils;
import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLtrim extends Function {

	public FuncLtrim() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
	}

	public Object calculate(HashMap args) throws AppException {
		String str;

		str = ParamUtils.get(args, "str", "");

		this.resDataType = Types.VARCHAR;
		return StringUtils.trimLeft(str);
	}

}
