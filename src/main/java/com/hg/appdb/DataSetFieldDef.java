package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue tables XML_DATASET_FIELD and HTTP_DATASET_FIELD; format is the
 * mapping kind (1 element, 2 row attribute, 3 element attribute) as text.
 */
public class DataSetFieldDef {
	public String setName = "";
	public String name = "";
	public int type = Types.VARCHAR;
	public String format = "";
	public String attribute = "";
	public String element = "";

	public DataSetFieldDef(HashMap data) {
		this.setName = (String) data.get("F_SET_NAME");
		this.name = (String) data.get("F_NAME");
		// F_TYPE must hold a java.sql.Types code as text; a missing or non-numeric value throws
		// NumberFormatException.
		this.type = Integer.parseInt((String) data.get("F_TYPE"));
		// Kept as text, e.g. "2" for a row attribute.
		this.format = (String) data.get("F_FORMAT");
		this.attribute = (String) data.get("F_ATT");
		this.element = (String) data.get("F_ELE");
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new DataSetFieldDef(rst.get(i).data));
		}
		return list;
	}
}
