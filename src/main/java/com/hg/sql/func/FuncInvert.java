/*
 * Transposes a rowset: a source of R rows and C columns becomes C rows with columns F1 to FR, each
 * cell passed through NumberUtils.convert.
 */
package com.hg.sql.func;

import com.hg.core.NumberUtils;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncInvert extends Function {


	public FuncInvert() {
		this.minParam = 1;
		this.defParams.add(new NamedField("rowset", 9001));
	}

	protected Object calculate(HashMap args) throws AppException {
		RowSet src; 
		RowSet res;
		Row    resRow;
		
		Row inRow;
		Field  inField;
		
		src = (RowSet) args.get("rowset");
		
		ArrayList fields = new ArrayList();
		// There is one result column per source row, so a 2-row, 3-column input produces columns
		// F1 and F2.
		for (int i=0;i<src.size(); i++) {
			fields.add(new Field("F"+(i+1), Types.VARCHAR));
		}

		res      = new RowSet(fields);
		// Each source column becomes one result row, and source row j fills column F(j+1).
		for (int i=0;i<src.fields.size(); i++) {
			resRow   = res.add();
			
			inField  = (Field) src.fields.get(i);
			
			for (int j=0;j<src.size(); j++) {
				inRow  = src.get(j);
				resRow.set("F"+(j+1), NumberUtils.convert(inRow.get(inField.name)));
			}
		}
	    		
		this.resDataType = 9001;
		return res;
	}

}
