/*
 * Returns, as text, the 1-based position of the nth occurrence of cstr in str, searching from a
 * 1-based start, or "0" when there are fewer occurrences.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncInstr extends Function {
	// str -> cstr

	public FuncInstr() {
		this.minParam = 2;
		this.maxParam = 4;
		this.defParams.add(new NamedField("str", Types.VARCHAR));
		this.defParams.add(new NamedField("cstr", Types.VARCHAR));
		this.defParams.add(new NamedField("start", Types.BIGINT));
		this.defParams.add(new NamedField("nth", Types.BIGINT));
	}

	protected Object calculate(HashMap args) throws AppException {
		String   str;
		String   cstr;
		int      start;
		int      nth;
		int      i;

		str = ParamUtils.get(args, "str", "");
		cstr = ParamUtils.get(args, "cstr", "");
		start = ParamUtils.get(args, "start", 1) -1;
		nth = ParamUtils.get(args, "nth", 1);

		this.resDataType = Types.BIGINT;

		for (i=0;i<nth;i++) {
			// Each match sets start to its 1-based position, which as a 0-based index begins the
			// next search one past the match, so overlaps count: INSTR('aaa','aa',1,2) finds 0
			// then 1 and returns "2".
			start = str.indexOf(cstr, start) + 1;
			if (start == 0) {
				break;
			}
		}

		if ((i == nth) && (start >= 0))
			return "" + start;
		else
			return "0";
	}

}
