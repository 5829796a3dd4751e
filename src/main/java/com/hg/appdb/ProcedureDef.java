package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table PROCEDURE: type "SQL" has SQL text as source, any other type a
 * JavaProcedure class name; resType is the result type code.
 */
public class ProcedureDef {
	public String name = "";
	public String type = "SQL";
	public String source = "";
	public int resType = Types.VARCHAR;

	public ProcedureDef(HashMap data) {
		this.name = (String) data.get("F_NAME");
		// An absent key sets null here, replacing the "SQL" default.
		this.type = (String) data.get("F_TYPE");
		this.source = (String) data.get("F_SOURCE");
		// F_RES_TYPE must be a numeric Types code as text; null or a non-number throws
		// NumberFormatException.
		this.resType = Integer.parseInt((String) data.get("F_RES_TYPE"));
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new ProcedureDef(rst.get(i).data));
		}
		return list;
	}
}
