package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.SqlParser;
import com.hg.sql.Table;

import java.util.HashMap;

/**
 * Issues prefix + number + postfix. Numbers are reserved cache at a time by writing the last
 * reserved number back to F_VAL of the SEQUENCE row, so a restart goes on after the reserved block.
 */
public class SequenceGenerator {
	public String name;
	private Table seqTable;
	private SequenceDef def;
	private long current;
	private int left = 0;

	public SequenceGenerator(Table seqTable, SequenceDef def) {
		this.seqTable = seqTable;
		this.def = def;
		this.name = def.name;
		this.current = Long.parseLong(def.value);
	}

	public synchronized String nextValue() throws AppException {
		if (left <= 0) {
			// A cache of zero or less reserves one number at a time.
			int cache = def.cache > 0 ? def.cache : 1;
			HashMap values = new HashMap();
			// Example: value 100, step 1, cache 100 writes 200, then issues 101 to 200 before the
			// next write.
			values.put("F_VAL", String.valueOf(current + (long) def.step * cache));
			// Written before any number is issued; if the update throws, left stays at zero.
			seqTable.update(null, values, "F_DS_NAME=" + SqlParser.quote(def.dsName)
					+ " AND F_NAME=" + SqlParser.quote(def.name));
			left = cache;
		}
		current += def.step;
		left--;
		return currentValue();
	}

	public String next() throws AppException {
		return nextValue();
	}

	public synchronized String currentValue() {
		return (def.prefix == null ? "" : def.prefix) + current
				+ (def.postfix == null ? "" : def.postfix);
	}
}
