/*
 * Maps F_NAME, F_PASS and F_DS_NAME of each catalogue row to one object; fromRowSet builds the
 * list in row order, and a missing key leaves its field null.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table USER: name, password and default schema.
 */
public class DsCredential {
	public String name = "";
	public String password = "";
	public String dsName = "";

	public DsCredential(HashMap data) {
		this.name = (String) data.get("F_NAME");
		this.password = (String) data.get("F_PASS");
		this.dsName = (String) data.get("F_DS_NAME");
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new DsCredential(rst.get(i).data));
		}
		return list;
	}
}
