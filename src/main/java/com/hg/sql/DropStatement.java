/*
 * Turns a DROP statement into an object kind and a name, and later removes that object through the
 * session's database. parse skips the first four characters and matches the keyword that follows.
 * It stores the name in the field for that kind. For table, view, sequence, procedure and trigger,
 * a "schema.name" prefix is split off, and schemaName is set to "" when none is written. execute
 * branches on objectType, so parse must succeed first; the schema-qualified kinds resolve their
 * schema through the session before the drop call.
 */
package com.hg.sql;

import com.hg.core.AppException;

public class DropStatement extends SqlNode {
	public String objectType;
	public String databaseName;
	public String schemaName;
	public String userName;
	public String tableName;
	public String viewName;
	public String sequenceName;
	public String procedureName;
	public String triggerName;
	
	public DropStatement() {}
	
	public DropStatement(String s) {
		sql=s;
	}
	
	@Override
	public void parse() throws AppException {
		//DROP DATABASE name
		//DROP SCHEMA name
		//DROP USER name
		//DROP TABLE [schema.]name
		//DROP VIEW [schema.]name
		String rest=sql.substring(4).trim();
		// The first four characters are taken as the DROP keyword, so "DROP TABLE s1.t" leaves
		// rest as "TABLE s1.t". Keyword matching is case-sensitive and expects uppercase. Each
		// length test makes sure that at least one character follows the keyword.
		if (rest.length()> 8 && rest.startsWith("DATABASE ")) {
			objectType=SqlObjectKinds.KEYWORD_DATABASE;
			databaseName=rest.substring(8).trim();
		} else if (rest.length() > 6 && rest.startsWith("SCHEMA ")) {
			objectType=SqlObjectKinds.KEYWORD_SCHEMA;
			schemaName=rest.substring(6).trim();
		} else if (rest.length() > 4 && rest.startsWith("USER ")) {
			objectType=SqlObjectKinds.KEYWORD_USER;
			userName=rest.substring(4).trim();
		} else if (rest.length() > 5 && rest.startsWith("TABLE ")) {
			objectType=SqlObjectKinds.KEYWORD_TABLE;
			String s=rest.substring(5).trim();
			// Only a dot after index 0 splits, and only the first dot counts. "s1.t" gives schema
			// "s1" and table "t", "a.b.c" gives schema "a" and table "b.c", and ".t" gives table
			// ".t" with an empty schema.
			if (s.indexOf(".") > 0) {
				schemaName=s.substring(0,s.indexOf("."));
				tableName=s.substring(s.indexOf(".")+1);
			} else {
				schemaName="";
				tableName=s;
			}
		} else if (rest.length() > 4 && rest.startsWith("VIEW ")) {
			objectType=SqlObjectKinds.KEYWORD_VIEW;
			String s=rest.substring(5).trim();
			if (s.indexOf(".") > 0) {
				schemaName=s.substring(0,s.indexOf("."));
				viewName=s.substring(s.indexOf(".")+1);
			} else {
				schemaName="";
				viewName=s;
			}
		} else if (rest.length() > 8 && rest.startsWith("SEQUENCE ")) {
			objectType=SqlObjectKinds.KEYWORD_SEQUENCE;
			String s=rest.substring(9).trim();
			if (s.indexOf(".") > 0) {
				schemaName=s.substring(0,s.indexOf("."));
				sequenceName=s.substring(s.indexOf(".")+1);
			} else {
				schemaName="";
				sequenceName=s;
			}
		} else if (rest.length() > 9 && rest.startsWith("PROCEDURE ")) {
			objectType=SqlObjectKinds.KEYWORD_PROCEDURE;
			String s=rest.substring(10).trim();
			if (s.indexOf(".") > 0) {
				schemaName=s.substring(0,s.indexOf("."));
				procedureName=s.substring(s.indexOf(".")+1);
			} else {
				schemaName="";
				procedureName=s;
			}
		} else if (rest.length() > 7 && rest.startsWith("TRIGGER ")) {
			objectType=SqlObjectKinds.KEYWORD_TRIGGER;
			String s=rest.substring(8).trim();
			if (s.indexOf(".") > 0) {
				schemaName=s.substring(0,s.indexOf("."));
				triggerName=s.substring(s.indexOf(".")+1);
			} else {
				schemaName="";
				triggerName=s;
			}
		} else {
			// Keywords such as "DROP INDEX x" end here, and parsed stays false.
			throw new AppException("无效对象类型");
		}
		this.parsed=true;
	}

	@Override
	public void execute(SqlSession conn) throws AppException {
		super.execute(conn);
		// objectType is null until parse has set it.
		if (objectType.equals(SqlObjectKinds.KEYWORD_SCHEMA)) {
			conn.database.dropSchema(schemaName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_USER)) {
			conn.database.dropUser(userName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_TABLE)) {
			// With no schema written, resolveSchema receives the empty string, and the session
			// decides which schema that means.
			String target=conn.resolveSchema(schemaName);
			conn.database.dropTable(target, tableName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_VIEW)) {
			String target=conn.resolveSchema(schemaName);
			conn.database.dropView(target, viewName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_SEQUENCE)) {
			String target=conn.resolveSchema(schemaName);
			conn.database.dropSequence(target, sequenceName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_PROCEDURE)) {
			String target=conn.resolveSchema(schemaName);
			conn.database.dropProcedure(target, procedureName);
		} else if (objectType.equals(SqlObjectKinds.KEYWORD_TRIGGER)) {
			String target=conn.resolveSchema(schemaName);
			conn.database.dropTrigger(target, triggerName);
		} else {
			throw new AppException("无效对象类型");			
		}
	}
	
}
