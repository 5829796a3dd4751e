/*
 * Converts radians to degrees by multiplying by 180/π, so an argument of π yields 180.0; a missing
 * argument defaults to 0.0.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncDegrees extends Function {


	public FuncDegrees() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("d", Types.DOUBLE));
	}

	protected Object calculate(HashMap args) throws AppException {
		double d;

		d = ParamUtils.get(args, "d", 0.0);

		this.resDataType = Types.DOUBLE;
		return new Double(d*180/Math.PI);
	}

}
