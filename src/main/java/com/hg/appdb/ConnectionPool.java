package com.hg.appdb;

import com.hg.core.AppException;

import java.util.HashMap;

/**
 * Transactions of one source by name.
 */
public class ConnectionPool {
	private HashMap transactions = new HashMap();

	public Transaction acquireConnection(String name, boolean cached) throws AppException {
		Transaction t = cached ? (Transaction) transactions.get(name) : null;
		if (t == null) {
			t = new Transaction();
			t.name = name;
			t.dbConfig = this;
			transactions.put(name, t);
		}
		t.counter++;
		return t;
	}

	public void trimIdle() throws AppException {
	}

	public void closeAll() throws AppException {
	}
}
