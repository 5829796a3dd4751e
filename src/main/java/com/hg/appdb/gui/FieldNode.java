/*
 * Tree node for a column whose type code is shown as its JDBC name, or as the bare number when
 * JDBC has none.
 */
package com.hg.appdb.gui;

import java.sql.JDBCType;

/**
 * 字段节点，显示为"名称 (类型)"
 */
public class FieldNode extends NodeItem {

	public FieldNode(String name, int sqlType, SqlExecutor db) {
		super(name, typeName(sqlType), db);
	}

	private static String typeName(int sqlType) {
		try {
			return JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return String.valueOf(sqlType);
		}
	}
}
