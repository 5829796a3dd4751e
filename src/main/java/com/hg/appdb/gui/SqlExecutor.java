/*
 * Runs SQL text on a JDBC connection and turns any returned result set into a RowSet that holds
 * every column value as a string, with SQL NULL stored as an empty string. execute clears
 * lastResult and the update count before each run, so both describe only the latest statement.
 * query is execute plus a check that a result set came back.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库连接的执行器
 *
 * <p>包装jdbc:hg:驱动返回的连接，执行语句并把结果集转换为RowSet，值一律以字符串保存</p>
 */
public class SqlExecutor {
	private Connection connection;

	/**
	 * 最后一次执行得到的结果集，语句没有返回结果集时为null
	 */
	public RowSet lastResult;

	/**
	 * Follows the JDBC convention that -1 means no update count; execute resets it to -1 and sets
	 * it only when no result set is returned.
	 */
	private int updateCount = -1;

	public SqlExecutor(Connection connection) {
		this.connection = connection;
	}

	public RowSet query(String sql) throws AppException {
		execute(sql);
		if (lastResult == null) {
			throw new AppException("语句没有返回结果集:" + sql);
		}
		return lastResult;
	}

	public void execute(String sql) throws AppException {
		// Both are reset first, so a statement that throws leaves no result from an earlier call
		// behind.
		lastResult = null;
		updateCount = -1;
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql);
			// the boolean of execute is not trusted: the remote statement always answers true
			ResultSet rs = stmt.getResultSet();
			if (rs == null) {
				// There is no result set, so this is an update or DDL statement, and only its row
				// count is kept.
				updateCount = stmt.getUpdateCount();
				return;
			}
			ResultSetMetaData meta = rs.getMetaData();
			RowSet rows = new RowSet();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				rows.fields.add(new Field(meta.getColumnName(i), meta.getColumnType(i)));
			}
			while (rs.next()) {
				Row row = new Row();
				for (int i = 1; i <= rows.fields.size(); i++) {
					String v = rs.getString(i);
					// A SQL NULL becomes "", so callers cannot tell NULL from an empty string.
					row.set(((Field) rows.fields.get(i - 1)).name, v == null ? "" : v);
				}
				rows.add(row);
			}
			rs.close();
			lastResult = rows;
		} catch (SQLException e) {
			// Only the driver's message is kept; the SQL state and error code are dropped.
			throw new AppException(e.getMessage());
		} finally {
			if (stmt != null) {
				try {
					// An error while closing is ignored, so it cannot hide a result or exception
					// from the try block.
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}
}
