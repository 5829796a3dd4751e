package com.hg.sql;

import com.hg.db.Row;

/**
 * Base of the trigger classes named in the TRIGGER catalogue. The table calls these before and
 * after each row it inserts, deletes or updates; a subclass overrides the ones it needs.
 */
public class Trigger
{
	public String name;
	public String schema;
	public String table;

	public Trigger()
	{
	}

	/**
	 * An exception from any method here aborts the table operation and reaches the caller as an
	 * AppException with only its message.
	 */
	public void beforeInsert(DbConn conn,Row row) throws Exception
	{
	}

	public void afterInsert(DbConn conn,Row row) throws Exception
	{
	}

	public void beforeDelete(DbConn conn,Row row) throws Exception
	{
	}

	public void afterDelete(DbConn conn,Row row) throws Exception
	{
	}

	/**
	 * oldRow is the stored row; newRow is a copy with the assignments applied, and changes made to
	 * it are what gets written.
	 */
	public void beforeUpdate(DbConn conn,Row oldRow,Row newRow) throws Exception
	{
	}

	public void afterUpdate(DbConn conn,Row oldRow,Row newRow) throws Exception
	{
	}
}
