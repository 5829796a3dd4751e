/*
 * Creates a file-backed schema: the inherited form gains a directory picker, and buildSql writes
 * "create schema NAME type TYPE" plus a path clause when a directory was chosen.
 */
package com.hg.appdb.gui;

import com.hg.core.StringUtils;

/**
 * 新建文件数据库
 *
 */
public class FileSchemaDialog extends SchemaDialog {

	private static final long serialVersionUID = 1L;

	public FileSchemaDialog(String schemaType, SqlExecutor client) {
		super(schemaType, client);
	}
	
	public void setupSize() {
   		this.setSize(300, 140);
   	}

	public void addFields() {
		super.addFields();
		fields.add(new FormField("path", "文件目录", new FilePickerPanel()));
	}

	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("create schema ");
		sql.append(getValue("name"));
		
		// The dialog's schemaType is used as the schema type keyword.
		sql.append(" type ").append(this.schemaType);

		String pathStr = getValue("path");
        if (pathStr.length() > 0) {
            // Backslashes become forward slashes, so C:\data\x is written as path 'C:/data/x'; an
            // empty path leaves the clause out.
            pathStr = StringUtils.replace(pathStr, "\\", "/");
            sql.append(" path '").append(pathStr).append("'");
        }

		return sql.toString();
	}

}
