package com.hg.appdb;

import com.hg.sql.Schema;
import com.hg.sql.TableModel2;

import java.util.ArrayList;

/**
 * A table of an outside database reached through its JdbcDatabase; tableName2 is the physical
 * table, possibly "schema.table".
 */
public class JdbcTable extends TableModel2 {
	public String tableName2;

	public JdbcTable(String name, Schema s, String dbTable, ArrayList fields) {
		super(name, s, fields);
		this.tableName2 = dbTable;
	}

	public JdbcTable(String name, Schema s, ArrayList fields) {
		this(name, s, name, fields);
	}
}
