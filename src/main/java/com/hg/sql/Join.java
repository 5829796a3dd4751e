package com.hg.sql;

/**
 * A join of a FROM clause: its mode, one of the JOIN_ values, and its ON condition.
 */
public class Join extends SqlNode {
	public static final int JOIN_CROSS = 0;
	public static final int JOIN_INNER = 1;
	public static final int JOIN_LEFT = 2;
	public static final int JOIN_RIGHT = 3;
	public static final int JOIN_FULL = 4;
	public int mode;
	/**
	 * Null when there is no ON, as for comma joins and CROSS JOIN.
	 */
	public Condition target;

}
