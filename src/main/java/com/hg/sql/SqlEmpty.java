package com.hg.sql;

/**
 * Declares an empty class with no fields or methods.
 */
public class SqlEmpty {
	
}
