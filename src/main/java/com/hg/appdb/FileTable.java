/*
 * A table kept whole in one file under the schema's path: each insert, delete, update and column
 * change reads all rows into memory, changes that row set and hands the complete result to save.
 * Column changes project the current rows through a select list built as text, then update the
 * superclass field list, then save, so rows and fields change together.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.RowSetOps;
import com.hg.sql.Schema;
import com.hg.sql.SelectColumnList;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FileTable extends Table {
	public String fileName;

	public FileTable() {
	}

	public FileTable(String name, Schema db) {
		super(name, db);
		this.fileName = name;
	}

	public FileTable(String name, Schema db, ArrayList fields) {
		super(name, db, fields);
		this.fileName = name;
	}

	public FileTable(String name, Schema db, String fname, ArrayList fields) {
		super(name, db, fields);
		this.fileName = fname;
	}

	/**
	 * Joins the FileDbSource path and fileName, adding a separator only when the path lacks one;
	 * e.g. path "data" and file "T.TXT" give "data/T.TXT" on Unix. With no schema the bare file
	 * name is returned.
	 */
	protected String getFilePath() {
		String path = "";
		if (schema != null) {
			path = ((FileDbSource) schema).path;
			if (!path.endsWith("\\") && !path.endsWith("/")) {
				path += File.separator;
			}
		}
		return path + fileName;
	}

	/**
	 * If reading fails because the file does not exist yet, the new row goes into an empty set;
	 * any other failure is thrown, so the file is not overwritten.
	 */
	protected int insertRow(SqlSession session, HashMap values) throws AppException {
		RowSet rst;
		try {
			rst = this.selectAll(session);
		} catch (Exception ex) {
			if (new File(getFilePath()).exists())
				throw ex;
			rst = new RowSet(fields);
		}
		Row r = new Row(values);
		rst.add(r);
		save(rst);
		return 1;
	}

	protected void insertRows(SqlSession session, RowSet rows) throws AppException {
		RowSet rst;
		try {
			rst = this.selectAll(session);
		} catch (Exception ex) {
			if (new File(getFilePath()).exists())
				throw ex;
			rst = new RowSet(fields);
		}
		// Incoming rows go after the existing ones in their given order, and the whole set is
		// written once.
		for (int i = 0; i < rows.size(); i++) {
			rst.add(rows.get(i));
		}
		save(rst);
	}

	protected int deleteRows(SqlSession session, String exp) throws AppException {
		RowSet rst = selectRows(session, "", exp);
		int n = rst.size();
		// the rows that do not match the condition are written back
		RowSet rst0;
		if (!exp.equals("")) {
			RowSet all = this.selectBy(session, "");
			rst0 = RowSetOps.filterNot(null, all, exp);
		} else
			rst0 = new RowSet(fields);
		save(rst0);
		return n;
	}

	protected int updateRow(SqlSession session, HashMap values, String exp)
			throws AppException {
		int n = 0;
		RowSet all = this.selectBy(session, "");
		Condition whereEval = new Condition(exp);
		for (int i = 0; i < all.size(); i++) {
			Row r = all.get(i);
			whereEval.currentRow = r;
			// rowno is 1-based and set on every row before the condition is evaluated, e.g. the
			// third row gets 3.
			r.rowno = (i + 1);
			if (!exp.equals("")) {
				if (!whereEval.evaluate(null)) {
					continue;
				}
			}
			n++;
			Set<String> names = values.keySet();
			for (String name : names) {
				// A SqlExpression value is evaluated once per matching row with that row as
				// current, so each row can get its own result; plain values are copied as given.
				if (values.get(name) instanceof SqlExpression) {
					SqlExpression selectExp = (SqlExpression) values.get(name);
					selectExp.currentRow = r;
					selectExp.execute(session);
					r.set(name, selectExp.result);
				} else
					r.set(name, values.get(name));
			}

		}
		save(all);
		return n;
	}

	protected void save(RowSet r) throws AppException {
	}

	public void addFields(ArrayList fields) throws AppException {
		// Existing columns keep their names and each new one is an empty string literal aliased to
		// its name; e.g. A and B plus new C give "A, B, '' C", so existing rows get C = "".
		StringBuffer buf = new StringBuffer(); 
		for (int i = 0; i < this.fields.size(); i++) {
			Field f = (Field) this.fields.get(i);
			if (buf.length() > 0)
				buf.append(", ");
			buf.append(f.name);
		}
		for (int i = 0; i < fields.size(); i++) {
			Field f = (Field) fields.get(i);
			if (buf.length() > 0)
				buf.append(", ");
			buf.append("'' ").append(f.name);
		}
		// Rows are projected before super.addFields, so they are read with the old field list.
		RowSet all = this.selectMerged(null, "", "");
		SelectColumnList columns = new SelectColumnList(buf.toString());
		columns.parse();
		RowSet dest = RowSetOps.project(null, all, columns);
		super.addFields(fields);
		save(dest);
	}

	public void removeFields(ArrayList fields) throws AppException { 
		String removed = "";
		for (int i = 0; i < fields.size(); i++) {
			Field f = (Field) fields.get(i);
			// Names are wrapped in commas, e.g. ",B,,C,", so the indexOf test below matches whole
			// names only and B does not match BB.
			removed = removed + "," + f.name + ",";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < this.fields.size(); i++) {
			Field f = (Field) this.fields.get(i);
			if ((removed.indexOf("," + f.name + ",")) < 0) {
				if (buf.length() > 0)
					buf.append(",");
				buf.append(f.name);
			}
		}
		RowSet dest;
		// When every column is removed there is no select list, so an empty row set is saved
		// instead of a projection.
		if (buf.length() == 0)
			dest = new RowSet(this.fields);
		else {
			RowSet all = this.selectMerged(null, "", "");
			SelectColumnList columns = new SelectColumnList(buf.toString());
			columns.parse();
			dest = RowSetOps.project(null, all, columns);
		}
		super.removeFields(fields);
		save(dest);
	}

	// each entry's name holds "old,new"
	public void renameFields(ArrayList fields) throws AppException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < this.fields.size(); i++) {
			Field f = (Field) this.fields.get(i);
			boolean renamed = false;
			for (int j = 0; j < fields.size(); j++) {
				Field rename = (Field) fields.get(j);
				if (f.name.equals(rename.name.split(",")[0])) {
					if (buf.length() > 0)
						buf.append(",");
					// A renamed column is written as "old new", so the projection reads old and
					// names it new; e.g. entry "A,X" turns column A into X.
					buf.append(f.name).append(" ").append(rename.name.split(",")[1]);
					renamed = true;
					break;
				}
			}
			if (!renamed) {
				if (buf.length() > 0)
					buf.append(",");
				buf.append(f.name);
			}
		}
		RowSet all = this.selectMerged(null, "", "");
		SelectColumnList columns = new SelectColumnList(buf.toString());
		columns.parse();
		RowSet dest = RowSetOps.project(null, all, columns);
		super.renameFields(fields);
		save(dest);
	}
}
