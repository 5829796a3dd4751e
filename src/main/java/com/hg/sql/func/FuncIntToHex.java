/*
 * Formats an int as uppercase hexadecimal text; 255 gives "FF", and negatives show their
 * two's-complement form, so -1 gives "FFFFFFFF".
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncIntToHex extends Function {


	public FuncIntToHex() {
		this.minParam = 1;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		int      value;

		value = ParamUtils.get(args, "str", 0);

		this.resDataType = Types.VARCHAR;
		return Integer.toHexString(value).toUpperCase();
	}

}
