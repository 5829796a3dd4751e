/*
 * Builds one name-and-URL bean per row of a query result, in row order, from the row's F_NAME and
 * F_URL values.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table HTTP_DATASOURCE: name and base URL.
 */
public class UrlEntry {
	public String name = "";
	public String url = "";

	/**
	 * A key missing from the map gives null, replacing the empty default.
	 */
	public UrlEntry(HashMap data) {
		this.name = (String) data.get("F_NAME");
		this.url = (String) data.get("F_URL");
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new UrlEntry(rst.get(i).data));
		}
		return list;
	}
}
