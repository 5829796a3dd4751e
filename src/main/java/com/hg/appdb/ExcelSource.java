package com.hg.appdb;

/**
 * Schema whose tables are sheets of Excel files in one folder.
 */
public class ExcelSource extends FileDbSource {
	public ExcelSource(String name, String path) {
		super(name, path);
		// Set after super, so it replaces the parent's mode.
		mode = "EXCEL";
	}
}
