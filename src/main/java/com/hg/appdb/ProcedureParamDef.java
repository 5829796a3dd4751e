/*
 * Reads F_NAME and the integer type code F_TYPE from each catalogue row; fromRowSet lists them in
 * row order, and a missing or non-numeric F_TYPE makes parseInt throw.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table PROCEDURE_PARAM: one parameter of a procedure.
 */
public class ProcedureParamDef {
	public String name = "";
	public int type = Types.VARCHAR;

	public ProcedureParamDef(HashMap data) {
		this.name = (String) data.get("F_NAME");
		this.type = Integer.parseInt((String) data.get("F_TYPE"));
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new ProcedureParamDef(rst.get(i).data));
		}
		return list;
	}
}
