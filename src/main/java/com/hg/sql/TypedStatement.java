package com.hg.sql;

/**
 * A statement tagged with one of the MODE_ values and a target catalog.
 */
public class TypedStatement extends SqlNode {
	public static final int MODE_READ = 0;
	public static final int MODE_WRITE = 1;
	public static final int MODE_APPEND = 2;
	public static final int MODE_UPDATE = 3;
	public static final int MODE_DELETE = 4;
	public int mode;
	public Condition target;

}
