/*
 * Returns the first count characters of a string, the whole string when it is shorter, and "" when
 * count is missing or not positive.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLeft extends Function {

	public FuncLeft() {
		this.minParam = 2;
		this.maxParam = 2;
	    this.defParams.add(new NamedField("str", Types.VARCHAR));
		this.defParams.add(new NamedField("count", Types.BIGINT));
	}

	protected Object calculate(HashMap args) throws AppException {
		String str;
		int    count;

		str  = ParamUtils.get(args, "str",   "");
		count = ParamUtils.get(args, "count", -1);

		this.resDataType = Types.VARCHAR;
		if (count > 0) {
			// The test amounts to length >= count, so LEFT('hello', 3) gives "hel" and LEFT('hi',
			// 5) gives "hi".
			if (str.length() > count - 1) {
				return str.substring(0, count);
			} else {
				return str;
			}
		} else {
			return "";
		}

	}
}
