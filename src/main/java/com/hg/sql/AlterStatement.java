package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.Field;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ALTER DATABASE|USER|SCHEMA name [key value ...], ALTER TABLE [schema.]table [key value ...],
 * ALTER TABLE [schema.]table ADD col [type [key value ...]],... | DROP col,... |
 * MODIFY old TO new,... . DATABASE is run by ScriptSession, the others by the registry.
 */
public class AlterStatement extends SqlNode {
	public String objectType;
	public String database;
	public HashMap settings = new HashMap();
	public String schemaName;
	public String objectName;
	// ADD, DROP or MODIFY; null for key/value options
	public String action;
	public ArrayList columns = new ArrayList();

	public AlterStatement(String sql)
	{
		this.sql = sql;
	}

	public void parse() throws AppException
	{
		// The text after ALTER; its first word is the object kind, its second the name.
		String[] sa = SqlParser.splitWords(sql.substring(5).trim());
		if(sa.length < 2)
			throw new AppException("无效对象类型");
		String name = sa[1];
		int next = 2;
		if(sa[0].equals(SqlObjectKinds.KEYWORD_DATABASE)) {
			objectType = SqlObjectKinds.KEYWORD_DATABASE;
			database = name;
		}
		else if(sa[0].equals(SqlObjectKinds.KEYWORD_USER) || sa[0].equals(SqlObjectKinds.KEYWORD_SCHEMA)) {
			objectType = sa[0];
			objectName = name;
		}
		else if(sa[0].equals(SqlObjectKinds.KEYWORD_TABLE)) {
			objectType = SqlObjectKinds.KEYWORD_TABLE;
			// Only a '.' after the first character splits: "s.t" gives schema "s", table "t". An
			// empty schema is later resolved by dbs.resolveSchema.
			if(name.indexOf(".") > 0) {
				schemaName = name.substring(0, name.indexOf("."));
				objectName = name.substring(name.indexOf(".") + 1);
			}
			else {
				schemaName = "";
				objectName = name;
			}
			if(sa.length > 2 && (sa[2].equals("ADD") || sa[2].equals("DROP") || sa[2].equals("MODIFY"))) {
				action = sa[2];
				// Takes the text after the first " ADD ", " DROP " or " MODIFY "; the +2 skips
				// both spaces. "ALTER TABLE t DROP a,b" gives "a,b".
				String text = sql.substring(SqlParser.indexOfKeyword(sql, " " + action + " ", false) + action.length() + 2);
				String[] items = SqlParser.splitNames(text);
				for(int i = 0; i < items.length; i++) {
					if(items[i].length() == 0)
						continue;
					String[] words = SqlParser.splitWords(items[i]);
					if(action.equals("MODIFY")) {
						if(words.length != 3 || !words[1].equals("TO"))
							throw new AppException("缺少新字段名:" + items[i]);
						SqlParser.validateName(words[2]);
						// "a TO b" is kept as one Field named "a,b".
						columns.add(new Field(words[0] + "," + words[2], Types.VARCHAR));
					}
					else if(action.equals("ADD") && words.length > 1)
						columns.add(SqlParser.parseField(items[i]));
					else {
						SqlParser.validateName(words[0]);
						// DROP names and an ADD of a bare name become VARCHAR ExtendedFields.
						columns.add(new ExtendedField(words[0], Types.VARCHAR));
					}
				}
				// A column action consumes the rest, so no key/value settings are read after it.
				next = sa.length;
			}
		}
		else
			throw new AppException("无效对象类型");
		SqlParser.validateName(objectType.equals(SqlObjectKinds.KEYWORD_DATABASE) ? database : objectName);
		// Words are read in pairs after the name. An odd trailing word is ignored: "k1 v1 k2"
		// stores only k1=v1.
		for(int i = next; i + 1 < sa.length; i++, i++)
			settings.put(sa[i], sa[i + 1]);
		parsed = true;
	}

	public void execute(SqlSession dbs) throws AppException
	{
		// super.execute runs first, before any branch.
		super.execute(dbs);
		// DATABASE matches no branch here: ScriptSession hands it to the executor, and executing it
		// on a database session throws.
		if(objectType.equals(SqlObjectKinds.KEYWORD_USER)) {
			dbs.database.alterUser(objectName, settings);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_SCHEMA)) {
			dbs.database.alterSchema(objectName, settings);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_TABLE)) {
			String schema = dbs.resolveSchema(schemaName);
			if(action == null)
				dbs.database.alterTable(schema, objectName, settings);
			else if(action.equals("ADD"))
				dbs.database.addColumns(schema, objectName, columns);
			else if(action.equals("DROP"))
				dbs.database.dropColumns(schema, objectName, columns);
			else
				dbs.database.modifyColumns(schema, objectName, columns);
		}
		else
			throw new AppException("无效对象类型");
	}
}
