package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.core.ValueConverter;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;

import java.util.ArrayList;

/**
 * A table of a RAM schema: one row set shared by every session, lost on restart. Writes go
 * through FileTable, which reads all rows, changes them and saves the whole set.
 */
public class MemoryTable extends FileTable {
	private RowSet rows;

	public MemoryTable(String name, Schema s, ArrayList fields) {
		super(name, s, fields);
	}

	protected RowSet selectRows(SqlSession session, String aliseName, String sql) throws AppException {
		// Created on first read, so a table that was never saved selects as empty.
		if (rows == null)
			rows = new RowSet(fields);
		return copyRows(session, rows, aliseName, sql);
	}

	protected void save(RowSet r) throws AppException {
		// Cloned field list, so later additions to fields leave the stored set unchanged.
		RowSet stored = new RowSet((ArrayList) fields.clone());
		fill(stored, r);
		// Replaced whole; rows already copied out by readers stay as they were.
		rows = stored;
	}

	/**
	 * Copies the rows under the (prefixed) field names and keeps those matching the condition,
	 * numbered from 1.
	 */
	protected RowSet copyRows(SqlSession session, RowSet from, String aliseName, String sql) throws AppException {
		RowSet rs = new RowSet(prefixedFields(aliseName));
		for (int i = 0; i < from.size(); i++) {
			Row src = from.get(i);
			Row r = rs.add();
			for (int j = 0; j < fields.size(); j++)
				r.set(((Field) rs.fields.get(j)).name, src.get(((Field) fields.get(j)).name));
		}
		return RowSetOps.filter(session, rs, sql);
	}

	/**
	 * Adds the rows with each value turned into the class RowSet stores for the column type.
	 */
	protected void fill(RowSet to, RowSet from) throws AppException {
		for (int i = 0; i < from.size(); i++) {
			Row src = from.get(i);
			Row r = to.add();
			for (int j = 0; j < to.fields.size(); j++) {
				Field f = (Field) to.fields.get(j);
				// Each value is turned to text and then to the column type.
				r.set(f.name, ValueConverter.convert(Convert.toStr(src.get(f.name)), f.type));
			}
		}
	}
}
