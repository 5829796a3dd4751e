/*
 * A Field subclass that adds an attributes map; both constructors just call Field's.
 */
package com.hg.sql;

import com.hg.db.Field;

import java.util.HashMap;

public class ExtendedField extends Field {
	public HashMap attributes=new HashMap();
	public ExtendedField() {
		super();
	}

	public ExtendedField(String name, int type) {
		super(name, type);
	}

}
