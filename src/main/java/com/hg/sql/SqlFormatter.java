/*
 * Declares an empty class named SqlFormatter, holding no fields or methods.
 */
package com.hg.sql;

public class SqlFormatter {

}
