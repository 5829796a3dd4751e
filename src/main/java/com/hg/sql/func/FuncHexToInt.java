/*
 * Parses hexadecimal text by prefixing "0x" for Integer.decode; "FF" yields 255 as a BIGINT Long,
 * and a missing argument is read as "0".
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncHexToInt extends Function {


	public FuncHexToInt() {
		this.minParam = 1;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		int      res;
		String   str;

		str = ParamUtils.get(args, "str", "0");

		this.resDataType = Types.BIGINT;
		// Text that is not hex or exceeds the int range makes Integer.decode throw
		// NumberFormatException.
		res = Integer.decode("0x"+str).intValue();

		return new Long(res);
	}

}
