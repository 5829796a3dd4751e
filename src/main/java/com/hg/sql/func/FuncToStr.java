/*
 * Returns its one argument as a VARCHAR string through ParamUtils, or an empty string when it is
 * missing.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncToStr extends Function {
	
	public FuncToStr() {
		minParam = 1;
		
		defParams.add(new NamedField("str", Types.VARCHAR));
	}

	protected Object calculate(HashMap params) throws AppException {
		
		resDataType = Types.VARCHAR;
		return ParamUtils.get(params, "str", "");  
	}

}
