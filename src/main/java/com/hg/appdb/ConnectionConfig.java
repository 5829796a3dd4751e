/*
 * Copies the F_ values of one catalogue row into public strings; fromRowSet does this for every
 * row of the set in order, giving a list with one entry per row.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table JDBC_DATASOURCE.
 */
public class ConnectionConfig {
	public String name = "";
	public String driver = "";
	public String url = "";
	public String user = "";
	public String password = "";
	public String schema = "";
	public String loadType = "";

	public ConnectionConfig(HashMap data) {
		// A key missing from the map leaves the field null, replacing the empty-string default.
		this.name = (String) data.get("F_NAME");
		this.driver = (String) data.get("F_DRIVER");
		this.url = (String) data.get("F_URL");
		this.user = (String) data.get("F_USER");
		this.password = (String) data.get("F_PASS");
		this.schema = (String) data.get("F_SCHEMA");
		this.loadType = (String) data.get("F_LOAD_TYPE");
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new ConnectionConfig(rst.get(i).data));
		}
		return list;
	}
}
