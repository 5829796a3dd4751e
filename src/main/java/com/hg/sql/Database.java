package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The database: schemas by name, open sessions, pooled statements and the DDL calls that
 * CREATE, DROP and ALTER make. The DDL calls carry AppDatabase's names, which does the work.
 */
public class Database
{
	public String name;
	// schema name -> Schema
	public HashMap schemas=new HashMap();
	// session name -> SqlSession
	public HashMap sessions=new HashMap();
	// SQL text -> SqlStatement
	public HashMap pool=new HashMap();
	/**
	 * Last number handed out by nextName; 0 until the first call.
	 */
	private int sessionCounter=0;

	public Database()
	{
	}

	/**
	 * An unknown schema name throws instead of returning null, so every delegating call below
	 * fails the same way before any table is touched.
	 */
	public Schema getSchema(String schema) throws AppException
	{
		Schema s=(Schema)schemas.get(schema);
		if(s==null)
			throw new AppException("模式"+schema+"不存在");
		return s;
	}

	/**
	 * Keyed by the exact SQL text. Returns null when nothing is pooled under it, and differently
	 * spaced text is a different key.
	 */
	public SqlStatement getPooledStatement(String sql)
	{
		return (SqlStatement)pool.get(sql);
	}

	/**
	 * Synchronized so concurrent callers never share a name. Names run "1", "2", "3" in call order
	 * and wrap to negative numbers after Integer.MAX_VALUE calls.
	 */
	public synchronized String nextName()
	{
		sessionCounter++;
		return String.valueOf(sessionCounter);
	}

	/**
	 * Sessions without a name are skipped, since HashMap.remove(null) would drop whatever entry is
	 * stored under the null key.
	 */
	public void releaseSession(SqlSession session)
	{
		if(session.sessionName!=null)
			sessions.remove(session.sessionName);
	}

	/**
	 * The data calls only resolve the schema and hand the session and table on to it.
	 */
	public RowSet queryRowsWhere(SqlSession session,String schema,String table,String alias,String where) throws AppException
	{
		return getSchema(schema).queryRowsWhere(session,table,alias,where);
	}

	public int insert(SqlSession session,String schema,String table,HashMap values) throws AppException
	{
		return getSchema(schema).insert(session,table,values);
	}

	public void insertRows(SqlSession session,String schema,String table,RowSet rows) throws AppException
	{
		getSchema(schema).insertRows(session,table,rows);
	}

	public int delete(SqlSession session,String schema,String table,String where) throws AppException
	{
		return getSchema(schema).delete(session,table,where);
	}

	public int update(SqlSession session,String schema,String table,HashMap values,String where) throws AppException
	{
		return getSchema(schema).update(session,table,values,where);
	}

	// DDL calls, under the names AppDatabase implements them with
	/** CREATE SCHEMA */
	public void createSchema(String name,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE USER */
	public void createUser(String name,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE TABLE */
	public void createTable(String schName,String tableName,ArrayList fields,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE VIEW */
	public void createView(String schName,String viewName,ArrayList fields,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE SEQUENCE */
	public void createSequence(String schName,String seqName,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE PROCEDURE */
	public void createProcedure(String schName,String procName,ArrayList fields,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** CREATE TRIGGER */
	public void createTrigger(String schName,String triggerName,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP SCHEMA */
	public void dropSchema(String name) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP USER */
	public void dropUser(String name) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP TABLE */
	public void dropTable(String schName,String tableName) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP VIEW */
	public void dropView(String schName,String viewName) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP SEQUENCE */
	public void dropSequence(String schName,String seqName) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP PROCEDURE */
	public void dropProcedure(String schName,String procName) throws AppException
	{
		throw new AppException("不支持");
	}
	/** DROP TRIGGER */
	public void dropTrigger(String schName,String triggerName) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER USER */
	public void alterUser(String name,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER SCHEMA */
	public void alterSchema(String name,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER TABLE options */
	public void alterTable(String schName,String tableName,HashMap params) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER TABLE ADD */
	public void addColumns(String schName,String tableName,ArrayList fields) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER TABLE DROP */
	public void dropColumns(String schName,String tableName,ArrayList fields) throws AppException
	{
		throw new AppException("不支持");
	}
	/** ALTER TABLE MODIFY, each field named "old,new" */
	public void modifyColumns(String schName,String tableName,ArrayList fields) throws AppException
	{
		throw new AppException("不支持");
	}
}
