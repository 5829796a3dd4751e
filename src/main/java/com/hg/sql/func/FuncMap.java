/*
 * Looks up a key in a two-column rowset used as a map: the first column holds keys and the second
 * holds values, and the first matching row's value is returned.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.SqlOperators;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncMap extends Function {


	public FuncMap() {
	  this.minParam = 2;
	  this.maxParam = 2;
	  this.defParams.add(new NamedField("rowSet", 9001));
	  this.defParams.add(new NamedField("key",    Types.VARCHAR));
	}
	


	protected Object calculate(HashMap args) throws AppException {
		RowSet          rows;
		String          key;
		Field           keyField;
		Field           valueField;
		Row             row;
		Object          res;


		rows = (RowSet) ParamUtils.get(args, "rowSet", (Object) null);
		key  =          ParamUtils.get(args, "key", "");

		// A null rowset or one with fewer than two columns returns "" and leaves resDataType
		// unchanged.
		if ((rows != null) && (rows.fields.size() > 1)) {
			keyField   = (Field) rows.fields.get(0);
			valueField = (Field) rows.fields.get(1);
			res = "";
			for(int i=0;i<rows.size();i++) {
				row = rows.get(i);
				// Keys are compared with equals against the key text, so a stored key must equal
				// that string exactly; with rows (A,1) and (B,2), MAP(rs,'B') returns 2.
				if (row.get(keyField.name).equals(key)) {
					res = row.get(valueField.name, "");
					break;
				}
			}
			this.resDataType = SqlOperators.typeCode(res);
		} else {
			res = "";
		}
		
		return res;
	}

}
