package com.hg.appdb;

import com.hg.sql.Schema;

/**
 * A schema whose tables are files in one folder.
 */
public class FileDbSource extends Schema {
	public String path;

	public FileDbSource(String schemaName, String path) {
		// Schema gets only the name; the folder is kept here.
		super(schemaName);
		this.path = path;
	}
}
