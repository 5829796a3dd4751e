/*
 * Holds the keyword strings that name the kinds of object a statement can act on: database,
 * schema, user, table, view, sequence, procedure, trigger and session.
 */
package com.hg.sql;

public class SqlObjectKinds {

	public static String KEYWORD_DATABASE = "DATABASE";
	public static String KEYWORD_SCHEMA = "SCHEMA";
	public static String KEYWORD_USER = "USER";
	public static String KEYWORD_TABLE = "TABLE";
	public static String KEYWORD_VIEW = "VIEW";
	public static String KEYWORD_SEQUENCE = "SEQUENCE";
	public static String KEYWORD_PROCEDURE = "PROCEDURE";
	public static String KEYWORD_TRIGGER = "TRIGGER";
	public static String KEYWORD_SESSION = "SESSION";

}
