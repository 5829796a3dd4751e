/*
 * Splits a string on a separator, "," by default, and returns the nth piece counting from 1, or ""
 * when n falls outside the pieces.
 */
package com.hg.sql.func;

import com.hg.core.StringUtils;
import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncGetSeg extends Function {


	public FuncGetSeg() {
		this.minParam = 2;
		this.maxParam = 3;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
		this.defParams.add(new NamedField("sep", Types.VARCHAR));
		this.defParams.add(new NamedField("n", Types.BIGINT));
	}

	protected Object calculate(HashMap args) throws AppException {
		String   str;
		String   sep;
		int      index;
		String[] toks;

		str = ParamUtils.get(args, "str", "");
		sep = ParamUtils.get(args, "sep", ",");
		// n is shifted to a zero-based index; n of 0 or less returns "" before resDataType is set,
		// and GETSEG('a,b,c', ',', 2) uses index 1 and yields "b".
		index = ParamUtils.get(args, "n", 1) -1;

		if (index < 0)
			return "";
		
		toks = StringUtils.split(str, sep);

		this.resDataType = Types.VARCHAR;
		if (toks.length > index) {

			return toks[index];
		} else 
			return "";
	}

}
