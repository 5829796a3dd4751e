/*
 * Holds the driver class, URL, user and password for a JDBC connection.
 */
package com.hg.sql;

/**
 * JDBC connection settings.
 */
public class DbConfig
{
	public String driver;
	public String url;
	public String user;
	public String password;
}
