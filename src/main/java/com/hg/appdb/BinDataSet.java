package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;

import java.io.File;
import java.util.ArrayList;

/**
 * A table of a BIN schema, kept in the binary files of a RowSet (fileName plus .dat, .lbk and
 * .fbk) in the schema folder.
 */
public class BinDataSet extends MemoryTable {

	public BinDataSet(String name, Schema s, String file, ArrayList fields) {
		super(name, s, fields);
		this.fileName = file;
	}

	public BinDataSet(String name, Schema s, ArrayList fields) {
		super(name, s, fields);
	}

	protected RowSet selectRows(SqlSession session, String aliseName, String sql) throws AppException {
		// A new RowSet over the files is built for every select, unlike the row set MemoryTable
		// keeps.
		return copyRows(session, new RowSet(fields, getFilePath()), aliseName, sql);
	}

	protected void save(RowSet r) throws AppException {
		String path = getFilePath();
		// The old files go first, so they are never read with a changed field list.
		new File(path + ".dat").delete();
		new File(path + ".lbk").delete();
		new File(path + ".fbk").delete();
		// Built over the same path after the deletes, then filled from the given rows.
		RowSet stored = new RowSet(fields, path);
		fill(stored, r);
		stored.writeRowSet();
	}
}
