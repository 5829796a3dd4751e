package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table TXT_DATASET; the separators are kept escaped (\n, \t, \r).
 */
public class TextFileSpec {
	public String name = "";
	public String file = "";
	public String fieldSep = "";
	public String rowSep = "";

	/**
	 * A key missing from the map leaves the field null, replacing the "" default. A value that is
	 * not a String fails the cast.
	 */
	public TextFileSpec(HashMap data) {
		this.name = (String) data.get("F_NAME");
		this.file = (String) data.get("F_FILE");
		this.fieldSep = (String) data.get("F_FIELD_SEP");
		this.rowSep = (String) data.get("F_ROW_SEP");
	}

	/**
	 * Gives one spec per row, in row order; an empty row set gives an empty list.
	 */
	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new TextFileSpec(rst.get(i).data));
		}
		return list;
	}
}
