/*
 * Parses the text produced by its single argument as a new SQL expression and evaluates it,
 * returning that expression's value and type.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.SqlExpression;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncEval extends Function {

	// VERY DANGEROUS
	
	public FuncEval() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("str", Types.DOUBLE));
	}

	protected Object calculate(HashMap args) throws AppException {
		String        text;
		
        text                = (String) ((SqlExpression) this.params.get(0)).result;
        SqlExpression  expr = new SqlExpression(text);
        
        
        // Row mode and current row are handed over before execute so column references in the text
        // resolve against the caller's data.
        expr.rowMode = this.dataStyle;
        expr.currentRow  = this.data;
        expr.execute(this.conn);
		
		this.resDataType = expr.resultType;
		return expr.result;
	}

}
