package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.Database;

import java.util.ArrayList;

/**
 * A file-based source whose tables are text files.
 */
public class TextDatabase extends FileDbSource {

	public TextDatabase(String name, String path) {
		super(name, path);
		mode = "TXT";
	}

	public void defineTable(Database registry, String name, ArrayList fields)
			throws AppException { 
		TxtDataSet table = new TxtDataSet(name, this, fields); 
		// The data file is the table name with ".TXT"; registry must be an AppDatabase.
		table.fileName = name + ".TXT";
		((AppDatabase) registry).addTxtDataSet(name, this, fields);
	}

}
