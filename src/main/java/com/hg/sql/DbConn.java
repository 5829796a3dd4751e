package com.hg.sql;

/**
 * The session as handed to trigger and Java procedure code. The session may be null.
 */
public class DbConn
{
	public SqlSession session;

	/**
	 * Stored as given, null included, so users must check session first.
	 */
	public DbConn(SqlSession session)
	{
		this.session=session;
	}
}
