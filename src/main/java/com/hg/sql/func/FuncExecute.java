/*
 * Runs the SQL text of its argument through the session and returns the session's result and
 * result type.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncExecute extends Function {


	public FuncExecute() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("SQL", Types.VARCHAR));
	}

	protected Object calculate(HashMap args) throws AppException {
		Object res;
		
		try {
			this.conn.executeSql((String) args.get("SQL"));
			this.resDataType=this.conn.resultType; 
			res = this.conn.result;
		} catch (Exception ex) {
			res = "";
		}
		
		
			
		return res;
	}

}
