/*
 * Left-pads str to length n with the text str1 by delegating to StringUtils.leftPad.
 */
package com.hg.sql.func;

import com.hg.core.StringUtils;
import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLpad extends Function {


	public FuncLpad() {
		this.minParam = 2;
		this.maxParam = 3;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
		this.defParams.add(new NamedField("n", Types.BIGINT));
		this.defParams.add(new NamedField("str1", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		String str;
		String padding;
		int    size;

		str  =       ParamUtils.get(args, "str",  "");
		// Padding defaults to a single space and length to 0 when those arguments are missing, so
		// the two-argument form LPAD(str, n) pads with spaces.
		padding =    ParamUtils.get(args, "str1", " ");
		size =       ParamUtils.get(args, "n",    0);

		this.resDataType = Types.VARCHAR;

		return StringUtils.leftPad(str, size, padding);
	}

}
