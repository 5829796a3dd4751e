/*
 * Maps an outside table onto the engine's Table through JDBC prepared statements. Reads always
 * fetch every column of every row; inserts send only the columns supplied; deletes and updates
 * read all rows first, match locally, then send one statement per matched row. column() gives the
 * expression used in SQL, while rows use field names.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.ValueConverter;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.RowSetOps;
import com.hg.sql.Schema;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A table of an outside database reached through its JdbcDatabase; dbTable is the physical
 * table, possibly "schema.table". Conditions are in this engine's SQL, so they are applied to the
 * rows read; changes reach the database as prepared statements that pick each row by all its
 * column values.
 */
public class JdbcTable extends Table {
	public String dbTable;

	public JdbcTable(String name, Schema s, String dbTable, ArrayList fields) {
		super(name, s, fields);
		this.dbTable = dbTable;
	}

	public JdbcTable(String name, Schema s, ArrayList fields) {
		this(name, s, name, fields);
	}

	// the column expression of a field: its alias, or else its name
	static String column(Field f) {
		if (f instanceof AliasField && ((AliasField) f).alias != null && ((AliasField) f).alias.length() > 0)
			return ((AliasField) f).alias;
		return f.name;
	}

	private PreparedStatement prepare(String sql) throws AppException {
		try {
			// The connection comes from the owning JdbcDatabase, so schema must be one; a
			// SQLException is wrapped with the statement text.
			return ((JdbcDatabase) schema).getConnection().prepareStatement(sql);
		} catch (SQLException ex) {
			throw new AppException("执行SQL<" + sql + ">错误:" + ex.getMessage());
		}
	}

	private static void bind(PreparedStatement ps, int i, Object v) throws SQLException {
		// A plain java.util.Date becomes a Timestamp so the time of day reaches the driver;
		// java.sql.Date and Timestamp pass through unchanged.
		if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof Timestamp))
			v = new Timestamp(((java.util.Date) v).getTime());
		ps.setObject(i, v);
	}

	/**
	 * Reads every row; values are converted to the field types (null reads as ""), and keys, when
	 * given, gets each row's values as the database returned them.
	 */
	private RowSet readAll(String aliseName, ArrayList keys) throws AppException {
		RowSet rs = new RowSet(prefixedFields(aliseName));
		// Columns are selected in fields order, so result column j+1 matches field j.
		StringBuffer buf = new StringBuffer("select ");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0)
				buf.append(", ");
			buf.append(column((Field) fields.get(i)));
		}
		buf.append(" from ").append(dbTable);
		PreparedStatement ps = prepare(buf.toString());
		try {
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				Row row = rs.add();
				Object[] key = new Object[fields.size()];
				for (int j = 0; j < fields.size(); j++) {
					Field f = (Field) rs.fields.get(j);
					// The raw object is kept as the key so later WHERE clauses compare with what
					// the database holds, not the converted value.
					key[j] = r.getObject(j + 1);
					String v = r.getString(j + 1);
					row.set(f.name, ValueConverter.convert(v == null ? "" : v, f.type));
				}
				if (keys != null)
					keys.add(key);
			}
			r.close();
			return rs;
		} catch (SQLException ex) {
			throw new AppException("执行SQL<" + buf + ">错误:" + ex.getMessage());
		} finally {
			try {
				ps.close();
			} catch (SQLException e) {
			}
		}
	}

	protected RowSet selectRows(SqlSession session, String aliseName, String sql) throws AppException {
		return RowSetOps.filter(session, readAll(aliseName, null), sql);
	}

	protected int insertRow(SqlSession session, HashMap values) throws AppException {
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		ArrayList vals = new ArrayList();
		for (int i = 0; i < fields.size(); i++) {
			Field f = (Field) fields.get(i);
			if (!values.containsKey(f.name))
				continue;
			if (vals.size() > 0) {
				cols.append(", ");
				marks.append(", ");
			}
			cols.append(column(f));
			marks.append("?");
			vals.add(values.get(f.name));
		}
		// Fields absent from values are left out of both lists, so the statement names only the
		// columns supplied, in fields order.
		return execute("insert into " + dbTable + " (" + cols + ") values (" + marks + ")", vals);
	}

	protected int deleteRows(SqlSession session, String sql) throws AppException {
		// An empty condition deletes everything with one statement and returns the driver's count,
		// instead of one statement per row.
		if (sql.equals(""))
			return execute("delete from " + dbTable, new ArrayList());
		return change(session, null, sql);
	}

	protected int updateRow(SqlSession session, HashMap assignments, String sql) throws AppException {
		return change(session, assignments, sql);
	}

	/**
	 * Deletes (assignments null) or updates each row the condition matches; returns the number of
	 * rows matched.
	 */
	private int change(SqlSession session, HashMap assignments, String sql) throws AppException {
		ArrayList keys = new ArrayList();
		// keys is filled in step with the row set, so keys.get(i) belongs to all.get(i).
		RowSet all = readAll("", keys);
		Condition cat = new Condition(sql);
		int n = 0;
		for (int i = 0; i < all.size(); i++) {
			Row row = all.get(i);
			// Rows are numbered from 1 for the condition; an empty condition matches every row.
			row.rowno = i + 1;
			cat.currentRow = row;
			if (sql.length() > 0 && !cat.matches(session))
				continue;
			n++;
			StringBuffer buf = new StringBuffer();
			ArrayList vals = new ArrayList();
			if (assignments == null) {
				buf.append("delete from ").append(dbTable);
			} else {
				buf.append("update ").append(dbTable).append(" set ");
				for (Iterator it = assignments.keySet().iterator(); it.hasNext();) {
					String name = (String) it.next();
					Object v = assignments.get(name);
					if (v instanceof SqlExpression) {
						SqlExpression exp = (SqlExpression) v;
						// An expression is evaluated against the matched (old) row, e.g. SET N = N
						// + 1 reads N from the row just read.
						exp.currentRow = row;
						exp.execute(session);
						v = exp.result;
					}
					if (vals.size() > 0)
						buf.append(", ");
					// findField falls back to a new Field for an unknown name, whose name is then
					// used as the column.
					buf.append(column(findField(name))).append(" = ?");
					vals.add(v);
				}
			}
			Object[] key = (Object[]) keys.get(i);
			for (int j = 0; j < fields.size(); j++) {
				// A null key becomes IS NULL because = ? never matches a null, e.g. key {1, null}
				// gives where A = ? and B is null with one bound value.
				buf.append(j == 0 ? " where " : " and ").append(column((Field) fields.get(j)));
				if (key[j] == null)
					buf.append(" is null");
				else {
					buf.append(" = ?");
					vals.add(key[j]);
				}
			}
			execute(buf.toString(), vals);
		}
		// The result counts rows matched here, not the update counts returned by the driver.
		return n;
	}

	private Field findField(String name) {
		for (int i = 0; i < fields.size(); i++) {
			if (((Field) fields.get(i)).name.equals(name))
				return (Field) fields.get(i);
		}
		return new Field(name);
	}

	private int execute(String sql, ArrayList vals) throws AppException {
		PreparedStatement ps = prepare(sql);
		try {
			for (int i = 0; i < vals.size(); i++)
				bind(ps, i + 1, vals.get(i));
			return ps.executeUpdate();
		} catch (SQLException ex) {
			throw new AppException("执行SQL<" + sql + ">错误:" + ex.getMessage());
		} finally {
			try {
				ps.close();
			} catch (SQLException e) {
			}
		}
	}
}
