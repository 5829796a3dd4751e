/*
 * Computes the day-of-year number of a date string, counting 1 January as 1, and returns it as a
 * BIGINT Long.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FuncDayOfYear extends Function {


	/*
	SELECT DAYOFYEAR('2010-06-03 10:00:00');
	+-------------------------------+
	| DAYOFYEAR('2010-06-03 10:00:00') |
	+-------------------------------+
	|                         154 |
	+-------------------------------+
	*/

	public FuncDayOfYear() {
		this.minParam = 0;
		this.maxParam = 1;
		this.defParams.add(new NamedField("date", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		Date date;
		// Parsing tries a plain date first, then a date-time, and falls back to the current
		// moment, so bad input never raises an error.
		String d = ParamUtils.get(args, "date", DateUtils.currentDateTime());
		try {
			date = DateUtils.parseDate(d);
		} catch (Exception e) {
			try {
				date = DateUtils.parseDateTime(d);
			} catch (Exception te) {
				date = new Date();
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		this.resDataType = Types.BIGINT;
		// For 2010-06-03, 31+28+31+30+31 = 151 days come before June, plus 3 gives 154.
		return new Long(cal.get(Calendar.DAY_OF_YEAR));
	}

}
