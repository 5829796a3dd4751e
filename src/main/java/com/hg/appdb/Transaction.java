/*
 * Counts nested begin calls so that only the outermost commit or rollback acts on the connection;
 * inner commits just lower the depth, and calls with no begin throw.
 */
package com.hg.appdb;

import com.hg.core.AppException;

import java.sql.Connection;
import java.sql.SQLException;

public class Transaction {
	public ConnectionPool pool;
	public String name = "";
	public Connection connection;
	public boolean active = false;
	public int counter = 0;

	// nesting depth; only the outermost commit/rollback reaches the connection
	public int depth = 0;

	public Transaction() {
	}

	public void begin() {
		depth++;
	}

	public void commit() throws AppException {
		if (depth > 1) {
			depth--;
			return;
		} else if (depth == 1) {
			try {
				// depth drops before the connection call, so a failed commit still leaves the
				// transaction at depth 0.
				depth--;
				connection.commit();
				return;
			} catch (SQLException ex) {
				throw new AppException(ex);
			}
		} else
			throw new AppException("事务没有开始");

	}

	public void rollback() throws AppException {
		if (depth > 1) {
			depth--;
			// An inner rollback lowers the depth and throws an AppException; only the outermost
			// level rolls back the connection.
			throw new AppException("事务回滚");
		} else if (depth == 1) {
			try {
				depth--;
				connection.rollback();
				return;
			} catch (SQLException ex) {
				throw new AppException("事务回滚失败", ex);
			}
		} else
			throw new AppException("事务没有开始");

	}

	public void release() {
		if (counter > 0)
			counter--;
	}
}
