package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.util.HashMap;

public class FuncToStr extends Function {
	
	public FuncToStr() {
		minParam = 1;
		
		defParams.add(new NamedField("str", 12));
	}

	protected Object calculate(HashMap params) throws AppException {
		
		resDataType = 12;
		// A missing str gives "".
		return ParamUtils.get(params, "str", "");  
	}

}
