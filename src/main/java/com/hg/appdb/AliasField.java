package com.hg.appdb;

import com.hg.db.Field;

/**
 * A column read through an expression of the source table; an empty alias means the column of the
 * same name.
 */
public class AliasField extends Field {
	/**
	 * Null or empty both make JdbcTable.column fall back to the field name.
	 */
	public String alias = "";

	public AliasField(String name, int type) {
		super(name, type);
	}

	public AliasField(String name, String alias, int type) {
		super(name, type);
		this.alias = alias;
	}
}
