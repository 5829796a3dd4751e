/*
 * Turns each SEQUENCE catalogue row into a bean, in row order; F_STEP and F_CACHE are parsed as
 * ints, so a missing or non-numeric one throws NumberFormatException, while the other fields are
 * taken as text.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row bean of the catalogue table SEQUENCE; value (F_VAL) is the last number reserved.
 */
public class SequenceDef {
	public String name = "";
	public String dsName = "";
	public int step = 1;
	public int cache = 100;
	/**
	 * Kept as text; SequenceGenerator parses it with Long.parseLong.
	 */
	public String value = "0";
	public String prefix = "";
	public String postfix = "";

	public SequenceDef(HashMap data) {
		this.name = (String) data.get("F_NAME");
		this.dsName = (String) data.get("F_DS_NAME");
		this.step = Integer.parseInt((String) data.get("F_STEP"));
		this.cache = Integer.parseInt((String) data.get("F_CACHE"));
		this.value = (String) data.get("F_VAL");
		this.prefix = (String) data.get("F_PREFIX");
		this.postfix = (String) data.get("F_POSTFIX");
	}

	public static ArrayList fromRowSet(RowSet rst) throws AppException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < rst.size(); i++) {
			list.add(new SequenceDef(rst.get(i).data));
		}
		return list;
	}
}
