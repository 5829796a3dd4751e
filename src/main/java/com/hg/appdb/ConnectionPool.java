/*
 * Tracks Transaction objects by source name under one lock, with counter as a hold count that
 * acquireTransaction raises. trimIdle closes and removes those whose counter is zero, and closeAll
 * closes every one and empties the map.
 */
package com.hg.appdb;

import com.hg.core.AppException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Transactions of one source by name; a cached acquire shares the one already held under that
 * name.
 */
public class ConnectionPool {
	private HashMap transactions = new HashMap();

	public synchronized Transaction acquireTransaction(String name, boolean cached) throws AppException {
		// A non-cached acquire always makes a fresh Transaction and puts it under the name,
		// replacing any earlier entry in the map.
		Transaction t = cached ? (Transaction) transactions.get(name) : null;
		if (t == null) {
			t = new Transaction();
			t.name = name;
			t.pool = this;
			transactions.put(name, t);
		}
		t.counter++;
		return t;
	}

	/**
	 * Closes and drops the transactions nobody holds.
	 */
	public synchronized void trimIdle() throws AppException {
		for (Iterator i = transactions.values().iterator(); i.hasNext();) {
			Transaction t = (Transaction) i.next();
			if (t.counter == 0) {
				close(t);
				i.remove();
			}
		}
	}

	public synchronized void closeAll() throws AppException {
		for (Iterator i = transactions.values().iterator(); i.hasNext();)
			close((Transaction) i.next());
		transactions.clear();
	}

	private void close(Transaction t) throws AppException {
		try {
			if (t.connection != null)
				t.connection.close();
		} catch (SQLException ex) {
			throw new AppException(ex);
		}
		t.active = false;
	}
}
