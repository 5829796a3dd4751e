/*
 * Holds six text settings of a file data set and converts them to and from a HashMap keyed
 * F_DS_NAME, F_FILE, F_NAME, F_ROW_EL, F_TAB_EL and F_ROW_XPATH. fromRowSet and toRowSet apply
 * that conversion to each row or item in order, so a list survives a round trip with the same
 * order and values.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FileDataSetDef {
	public String dsName = "";
	public String file = "";
	public String name = "";
	public String rowElement = "";
	public String tableElement = "";
	public String rowXpath = "";

	public FileDataSetDef() {
	}

	/**
	 * Each key absent from the map leaves its field null instead of the empty default, and toMap
	 * then writes that null back.
	 */
	public FileDataSetDef(HashMap data) {
		this.dsName = (String) data.get("F_DS_NAME");
		this.file = (String) data.get("F_FILE");
		this.name = (String) data.get("F_NAME");
		this.rowElement = (String) data.get("F_ROW_EL");
		this.tableElement = (String) data.get("F_TAB_EL");
		this.rowXpath = (String) data.get("F_ROW_XPATH");
	}

	public HashMap toMap() {
		HashMap data = new HashMap();
		data.put("F_DS_NAME", this.dsName);
		data.put("F_FILE", this.file);
		data.put("F_NAME", this.name);
		data.put("F_ROW_EL", this.rowElement);
		data.put("F_TAB_EL", this.tableElement);
		data.put("F_ROW_XPATH", this.rowXpath);
		return data;
	}

	/**
	 * Each row's data map is read by key name only, so the result does not depend on the fields
	 * the RowSet declares.
	 */
	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			Row r = rst.get(i);
			FileDataSetDef item = new FileDataSetDef(r.data);
			list.add(item);
		}
		return list;
	}

	/**
	 * Every column is declared as VARCHAR, matching the Field types used elsewhere for text
	 * values.
	 */
	public static RowSet toRowSet(ArrayList list) throws AppException {
		ArrayList fields = new ArrayList();
		fields.add(new Field("F_DS_NAME", Types.VARCHAR));
		fields.add(new Field("F_FILE", Types.VARCHAR));
		fields.add(new Field("F_NAME", Types.VARCHAR));
		fields.add(new Field("F_ROW_EL", Types.VARCHAR));
		fields.add(new Field("F_TAB_EL", Types.VARCHAR));
		fields.add(new Field("F_ROW_XPATH", Types.VARCHAR));
		RowSet rst = new RowSet(fields);
		for (int i = 0; i < list.size(); i++) {
			FileDataSetDef item = (FileDataSetDef) list.get(i);
			rst.add(new Row(item.toMap()));
		}
		return rst;
	}
}
