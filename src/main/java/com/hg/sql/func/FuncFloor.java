/*
 * Rounds a number down to the nearest integer and returns it as a BIGINT Long; FLOOR(-2.5) gives
 * -3 and FLOOR(2.9) gives 2.
 */
package com.hg.sql.func;

import com.hg.core.Convert;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncFloor extends Function {


	public FuncFloor() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("ITEM", Types.DOUBLE));
	}

	protected Object calculate(HashMap args) throws AppException {
		double value;

		value = 0;
		this.resDataType = Types.BIGINT;
		value = Convert.toDouble(args.get("ITEM"));

		return new Long((long) Math.floor(value));
	}


}
