/*
 * Extracts the hour of day, 0 to 23, from a date-time string and returns it as a BIGINT Long; with
 * no argument it reads the current date-time.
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

public class FuncHour extends Function {


	/*
	SELECT HOUR('2010-06-03 10:00:00');
	+-------------------------------+
	| HOUR('2010-06-03 10:00:00') |
	+-------------------------------+
	|                          10 |
	+-------------------------------+
	*/

	public FuncHour() {
		this.minParam = 0;
		this.maxParam = 1;
		this.defParams.add(new NamedField("date", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		String d = ParamUtils.get(args, "date", DateUtils.currentDateTime());

		Date date;
		try {
			// Unlike the day functions, only the date-time parser is tried; any text it rejects
			// falls back to the current moment, so the hour then reflects now.
			date = DateUtils.parseDateTime(d);
		} catch (Exception e) {
			date = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		this.resDataType = Types.BIGINT;
		return new Long(cal.get(Calendar.HOUR_OF_DAY));
	}

}
