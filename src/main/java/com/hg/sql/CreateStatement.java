/*
 * Parses the text of a CREATE statement into an object kind, a possibly schema-qualified name, an
 * optional column list and a map of options, then carries it out against a session's database.
 * parse must run before execute, because it fills the public fields that execute reads; each
 * branch matches one keyword that must appear in uppercase right after CREATE. Unqualified names
 * leave schemaName empty, and execute passes it through the session's resolveSchema. Words that
 * follow a name are read as key/value pairs into options, and with an odd count the last word is
 * dropped.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateStatement extends SqlNode {
	/**
	 * Holds one of the SqlObjectKinds keywords set by parse; execute dispatches on it with equals,
	 * so calling execute before parse throws on the null value.
	 */
	public String objectType;
	public String databaseName; //数据库名称
	public String schemaName; 	//用户结构名称
	public String userName; 	//用户名称
	public String tableName; 	//表名称
	public String viewName; 	//视图名称
	public String sequenceName; //序列名称
	public String procedureName; //存储过程名称
	public String triggerName;  //触发器名称
	public ArrayList columns; 	//字段列表
	public String asQuery; 		//查询语句
	/**
	 * Keyed by option word with the following word as value; views store their query under SQL,
	 * and procedures store their source under SOURCE and a type code under RETURN.
	 */
	public HashMap options = new HashMap();

	public CreateStatement()
	{
	}

	public CreateStatement(String sql)
	{
		this.sql = sql;
	}


	public void parse() throws AppException
	{
		// Skips the first six characters, taken as the CREATE keyword, so sql must begin with that
		// word.
		String text = sql.substring(6).trim();

		if(text.length() > 8 && text.startsWith("DATABASE ")) {
			objectType = SqlObjectKinds.KEYWORD_DATABASE;
			String[] sa = SqlParser.splitWords(text.substring(8).trim());
			if(sa.length > 0) {
				databaseName = sa[0];
				SqlParser.validateName(databaseName);
				// Steps two words at a time from index 1: for NAME K1 V1 K2 V2, options gets K1=V1
				// and K2=V2.
				for(int i = 1; i + 1 < sa.length; i++, i++)
					options.put(sa[i], sa[i + 1]);
			}
		}
		else if(text.length() > 6 && text.startsWith("SCHEMA ")) {
			objectType = SqlObjectKinds.KEYWORD_SCHEMA;
			String[] sa = SqlParser.splitWords(text.substring(6).trim());
			if(sa.length > 0) {
				schemaName = sa[0];
				SqlParser.validateName(schemaName);
				for(int i = 1; i + 1 < sa.length; i++, i++)
					options.put(sa[i], sa[i + 1]);
			}
		}
		else if(text.length() > 4 && text.startsWith("USER ")) {
			objectType = SqlObjectKinds.KEYWORD_USER;
			String[] sa = SqlParser.splitWords(text.substring(4).trim());
			if(sa.length > 0) {
				userName = sa[0];
				SqlParser.validateName(userName);
				for(int i = 1; i + 1 < sa.length; i++, i++)
					options.put(sa[i], sa[i + 1]);
			}
		}
		else if(text.length() > 4 && text.startsWith("VIEW ")) {
			objectType = SqlObjectKinds.KEYWORD_VIEW;
			text = text.substring(4).trim();
			int p = text.indexOf(" AS ");
			if(p < 0)
				throw new AppException("缺少关键字AS");
			String name = text.substring(0, p).trim();
			String query = text.substring(p + 4).trim();
			if(name.length() == 0)
				throw new AppException("缺少视图名称");
			if(query.length() == 0)
				throw new AppException("缺少查询表达式");
			// A dot at index 0 is not a separator, so a name like .V keeps the whole text as the
			// view name.
			if(name.indexOf(".") > 0) {
				schemaName = name.substring(0, name.indexOf("."));
				viewName = name.substring(name.indexOf(".") + 1);
			}
			else {
				schemaName = "";
				viewName = name;
			}
			SqlParser.validateName(viewName);
			options.put("SQL", query);
		}
		else if(text.length() > 7 && text.startsWith("TRIGGER ")) {
			objectType = SqlObjectKinds.KEYWORD_TRIGGER;
			text = text.substring(7).trim();
			int p = text.indexOf(" AS ");
			if(p < 0)
				throw new AppException("缺少关键字AS");
			String name = text.substring(0, p).trim();
			String body = text.substring(p + 4).trim();
			// Words after the trigger name are option pairs, while the body after AS is read as
			// pairs starting from its first word.
			String[] sa = SqlParser.splitWords(name);
			if(sa.length > 0) {
				name = sa[0];
				if(name.indexOf(".") > 0) {
					schemaName = name.substring(0, name.indexOf("."));
					triggerName = name.substring(name.indexOf(".") + 1);
				}
				else {
					schemaName = "";
					triggerName = name;
				}
				SqlParser.validateName(triggerName);
				for(int i = 1; i + 1 < sa.length; i++, i++)
					options.put(sa[i], sa[i + 1]);
			}
			if(body.length() > 0) {
				sa = SqlParser.splitWords(body);
				if(sa.length > 0) {
					for(int i = 0; i + 1 < sa.length; i++, i++)
						options.put(sa[i], sa[i + 1]);
				}
			}
			else
				throw new AppException("缺少触发器主体");
		}
		else if(text.length() > 8 && text.startsWith("SEQUENCE ")) {
			objectType = SqlObjectKinds.KEYWORD_SEQUENCE;
			String[] sa = SqlParser.splitWords(text.substring(8).trim());
			if(sa.length > 0) {
				String name = sa[0];
				if(name.indexOf(".") > 0) {
					schemaName = name.substring(0, name.indexOf("."));
					sequenceName = name.substring(name.indexOf(".") + 1);
				}
				else {
					schemaName = "";
					sequenceName = name;
				}
				SqlParser.validateName(sequenceName);
				for(int i = 1; i + 1 < sa.length; i++, i++)
					options.put(sa[i], sa[i + 1]);
			}
		}
		else if(text.length() > 5 && text.startsWith("TABLE ")) {
			objectType = SqlObjectKinds.KEYWORD_TABLE;
			text = text.substring(5).trim();
			// As in the view branch, " AS " splits off the query.
			if(text.indexOf(" AS ") >= 0) {
				asQuery = text.substring(text.indexOf(" AS ") + 4);
				text = text.substring(0, text.indexOf(" AS ")).trim();
			}
			// 查找定义
			int p = text.indexOf("(");
			String name = "";
			columns = new ArrayList();
			// Assumes the column list closes the text: for T1 (A INT, B INT), p is 3 and the text
			// passed on is A INT, B INT.
			if(p > 0) {
				name = text.substring(0, p).trim();
				columns = SqlParser.parseColumnList(text.substring(p + 1, text.length() - 1));
			}
			else
				name = text;
			// Any words between the table name and the opening parenthesis become option pairs.
			String[] sa = SqlParser.splitWords(name);
			name = sa[0];
			if(name.indexOf(".") > 0) {
				schemaName = name.substring(0, name.indexOf("."));
				tableName = name.substring(name.indexOf(".") + 1);
			}
			else {
				schemaName = "";
				tableName = name;
			}
			SqlParser.validateName(tableName);
			for(int i = 1; i + 1 < sa.length; i++, i++)
				options.put(sa[i], sa[i + 1]);
		}
		else if(text.length() > 9 && text.startsWith("PROCEDURE ")) {
			objectType = SqlObjectKinds.KEYWORD_PROCEDURE;
			text = text.substring(9).trim();
			String clause, name;
			if(text.indexOf(" AS ") < 0)
				throw new AppException("缺少存储过程内容");
			// Cuts at the index plus 3, so the source passed on still begins with the space before
			// the body.
			options.put("SOURCE", SqlParser.parseSourceText(text.substring(text.indexOf(" AS ") + 3)));
			name = text.substring(0, text.indexOf(" AS "));
			if(name.indexOf(" RETURN ") < 0)
				throw new AppException("缺少返回值类型");
			// The clause keeps its leading space and runs from RETURN up to AS; a RETURN pair
			// becomes a numeric type code by parsing a field definition named P, and other pairs
			// go to options unchanged.
			clause = name.substring(name.indexOf(" RETURN "));
			name = name.substring(0, name.indexOf(" RETURN ")).trim();
			String[] sa = SqlParser.splitWords(clause);
			if(sa.length > 0) {
				for(int i = 0; i + 1 < sa.length; i++, i++) {
					if(sa[i].equals("RETURN")) {
						Field f = SqlParser.parseField("P " + sa[i + 1]);
						options.put("RETURN", String.valueOf(f.type));
					}
					else
						options.put(sa[i], sa[i + 1]);
				}
			}
			// 查找定义
			int p = name.indexOf("(");
			String namePart = "";
			columns = new ArrayList();
			if(p > 0) {
				namePart = name.substring(0, p).trim();
				columns = SqlParser.parseColumnList(name.substring(p + 1, name.length() - 1));
			}
			else
				namePart = name;
			name = SqlParser.splitWords(namePart)[0];
			if(name.indexOf(".") > 0) {
				schemaName = name.substring(0, name.indexOf("."));
				procedureName = name.substring(name.indexOf(".") + 1);
			}
			else {
				schemaName = "";
				procedureName = name;
			}
			SqlParser.validateName(procedureName);
		}
		else
			throw new AppException("无效对象类型");
		parsed = true;
	}

	public void execute(SqlSession dbs) throws AppException
	{
		// Runs the base class step before any change to the database.
		super.execute(dbs);

		// A DATABASE statement parses but matches no branch here: ScriptSession hands it to the
		// executor, and executing it on a database session throws.
		if(objectType.equals(SqlObjectKinds.KEYWORD_SCHEMA)) {
			dbs.database.createSchema(schemaName, options);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_USER)) {
			dbs.database.createUser(userName, options);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_TABLE)) {
			if(asQuery != null && asQuery.length() > 0) {
				SelectStatement query = new SelectStatement(asQuery);
				query.execute(dbs);
				RowSet rows = (RowSet)query.result;
				// With no declared columns, the query's own fields are reused with their short
				// names; otherwise the result fields are renamed to the declared columns.
				if(columns.size() == 0) {
					columns = rows.fields;
					// 缩略列名
					for(int i = 0; i < columns.size(); i++) {
						Field f = (Field)columns.get(i);
						f.name = f.getShortName();
					}
				}
				else {
					rows = RowSetOps.renameFields(rows, columns);
				}
				// The table must exist before insertRows adds the query rows, and commitAll then
				// commits them in the same call.
				dbs.database.createTable(dbs.resolveSchema(schemaName), tableName, columns, options);
				dbs.insertRows(
						dbs.resolveSchema(schemaName),
						tableName, rows);
				dbs.commitAll();
			}
			else {
				dbs.database.createTable(dbs.resolveSchema(schemaName), tableName, columns, options);
			}
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_VIEW)) {
			// Runs the view query once so that its result fields become the view's column list.
			RowSet rows = dbs.queryRowSet((String)options.get("SQL"));
			dbs.database.createView(dbs.resolveSchema(schemaName), viewName, rows.fields, options);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_SEQUENCE)) {
			dbs.database.createSequence(dbs.resolveSchema(schemaName), sequenceName, options);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_PROCEDURE)) {
			dbs.database.createProcedure(dbs.resolveSchema(schemaName), procedureName, columns, options);
		}
		else if(objectType.equals(SqlObjectKinds.KEYWORD_TRIGGER)) {
			dbs.database.createTrigger(dbs.resolveSchema(schemaName), triggerName, options);
		}
		else
			throw new AppException("无效对象类型");
	}

}
