package com.hg.sql;

/**
 * A user of a database: login name, password and default schema.
 */
public class UserAccount {
	public String name;
	public String password;
	public String defaultSchema;
	/**
	 * Stores the three values as given; none is checked.
	 */
	public UserAccount(String name, String password, String defaultSchema) {
		this.name = name;
		this.password = password;
		this.defaultSchema = defaultSchema;
	}
}
