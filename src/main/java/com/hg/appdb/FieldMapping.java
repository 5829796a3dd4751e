/*
 * Carries one field mapping as five public values and converts it to and from a HashMap keyed
 * F_DS_NAME, F_NAME, F_FIELD_EXP, F_SET_NAME and F_TYPE. The static methods apply that conversion
 * to every row of a RowSet, or every item of a list, in order.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FieldMapping {
	public String dsName = "";
	public String name = "";
	public String fieldExp = "";
	public String setName = "";
	public int type = Types.VARCHAR;

	public FieldMapping() {
	}

	/**
	 * A missing text key leaves that value null, replacing the empty default; F_TYPE must hold an
	 * integer string, or parseInt throws NumberFormatException.
	 */
	public FieldMapping(HashMap data) {
		this.dsName = (String) data.get("F_DS_NAME");
		this.name = (String) data.get("F_NAME");
		this.fieldExp = (String) data.get("F_FIELD_EXP");
		this.setName = (String) data.get("F_SET_NAME");
		this.type = Integer.parseInt((String) data.get("F_TYPE"));
	}

	public HashMap toMap() {
		HashMap data = new HashMap();
		data.put("F_DS_NAME", this.dsName);
		data.put("F_NAME", this.name);
		data.put("F_FIELD_EXP", this.fieldExp);
		data.put("F_SET_NAME", this.setName);
		// The JDBC type is stored as text, e.g. Types.VARCHAR becomes "12", which is why the
		// F_TYPE column below is VARCHAR and the constructor parses it back.
		data.put("F_TYPE", String.valueOf(this.type));
		return data;
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			Row r = rst.get(i);
			FieldMapping item = new FieldMapping(r.data);
			list.add(item);
		}
		return list;
	}

	public static RowSet toRowSet(ArrayList list) throws AppException {
		ArrayList fields = new ArrayList();
		fields.add(new Field("F_DS_NAME", Types.VARCHAR));
		fields.add(new Field("F_NAME", Types.VARCHAR));
		fields.add(new Field("F_FIELD_EXP", Types.VARCHAR));
		fields.add(new Field("F_SET_NAME", Types.VARCHAR));
		fields.add(new Field("F_TYPE", Types.VARCHAR));
		RowSet rst = new RowSet(fields);
		for (int i = 0; i < list.size(); i++) {
			FieldMapping item = (FieldMapping) list.get(i);
			rst.add(new Row(item.toMap()));
		}
		return rst;
	}
}
