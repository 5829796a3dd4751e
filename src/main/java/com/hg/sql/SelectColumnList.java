/*
 * Splits a SELECT column list at commas that lie outside quotes and parentheses, then parses each
 * piece into a SelectItem holding an expression and an optional alias. Quoting works as a small
 * state machine: a quote opens a string, a second quote arms an escape, a further quote keeps the
 * string open as a doubled quote, and any other character after an armed escape closes it. The
 * aggregate flag is set when the expression of any item other than a subquery contains SUM(, AVG(,
 * MAX(, MIN( or COUNT(.
 */
package com.hg.sql;

import com.hg.core.AppException;
import java.util.ArrayList;

public class SelectColumnList extends SqlNode {
	public ArrayList columns = new ArrayList();
	/**
	 * Only parseItem sets this flag, and nothing resets it, so it stays true once any column is an
	 * aggregate.
	 */
	private boolean aggregate = false;

	public boolean isAggregate() {
		return aggregate;
	}

	public SelectColumnList(String code) {
		super(code);
	}

	public void parse() throws AppException {
		String code = sql.trim();
		if (code.length() > 0) {
			boolean quot = false ;
			boolean escape = false ;
			int nest = 0;
			int start = 0;
			for (int i = 0; i < code.length(); i++) {
				char ch = code.charAt(i);
				// The quote just seen was closing, not a doubled quote, so the string ends here.
				// For 'IT''S' the doubled quote keeps the string open.
				if (ch != '\'' && escape) {
					quot = false ;
					escape = false ;
				}
				if (ch == '\'') {
					if (!quot)
						quot = true ;
					else if (escape)
						escape = false ;
					else
						escape = true ;
				} else if (!quot && ch == '(') {
					nest++;
				} else if (!quot && ch == ')') {
					nest--;
				} else if (!quot && nest == 0 && ch == ',') {
					// Only top-level commas split, so "F(A,B),C" gives "F(A,B)" and "C".
					columns.add(parseItem(code.substring(start, i)));
					start = i + 1;
				}
			}
			// Adds the last piece; a trailing comma adds nothing, so "A," gives one column.
			if (start < code.length())
				columns.add(parseItem(code.substring(start)));
			this.parsed = true;
		} else {
			// An empty or blank column list is an error.
			throw new AppException("6", new String[0]);
		}
	}

	public SelectItem parseItem(String col) throws AppException {
		String code = col.trim();
		SelectItem item = new SelectItem();
		if (code.length() > 0) {
			boolean quot = false ;
			boolean escape = false ;
			int nest = 0;
			String aliasValue = "";
			for (int i = 0; i < code.length(); i++) {
				char ch = code.charAt(i);
				if (ch != '\'' && escape) {
					quot = false ;
					escape = false ;
				}
				if (ch == '\'') {
					if (!quot)
						quot = true ;
					else if (escape)
						escape = false ;
					else
						escape = true ;
				} else if (!quot && ch == '(') {
					nest++;
				} else if (!quot && ch == ')') {
					nest--;
				} else if (!quot && nest == 0 && ch == ' ') {
					// A top-level space splits the expression from its alias unless an operator
					// lies next to it. For "A + B X", the spaces around '+' are skipped and the
					// space before X gives expression "A + B" and alias "X".
					String before = code.substring(0, i).trim();
					if (before.endsWith("+") 
							|| before.endsWith("-") 
							|| before.endsWith("*") 
							|| before.endsWith("/") 
							|| before.endsWith("|")) {
						continue;
					}
					String after = code.substring(i).trim();
					if (after.startsWith("+") 
							|| after.startsWith("-") 
							|| after.startsWith("*") 
							|| after.startsWith("/") 
							|| after.startsWith("|")) {
						continue;
					}
					item.expression = new SqlExpression(code.substring(0, i).trim());
					item.expression.parse();
					if (item.expression.kind != SqlExpression.KIND_SUBQUERY 
							&& (SqlParser.indexOf(item.expression.sql, "SUM(") >= 0 
								|| SqlParser.indexOf(item.expression.sql, "AVG(") >= 0 
								|| SqlParser.indexOf(item.expression.sql, "MAX(") >= 0 
								|| SqlParser.indexOf(item.expression.sql, "MIN(") >= 0
								|| SqlParser.indexOf(item.expression.sql, "COUNT(") >= 0
							))
						aggregate = true;
					item.alias = code.substring(i).trim();
					// Strips a leading "AS " only in that exact case, so "A AS X" gives alias "X".
					if (item.alias.length() > 3 && item.alias.substring(0, 3).equals("AS "))
						item.alias = item.alias.substring(3).trim();
					break;
				}
			}
			if (item.expression == null) {
				// No splitting space was found, so the whole text is the expression and there is
				// no alias.
				item.expression = new SqlExpression(code);
				item.expression.parse();
				if (item.expression.kind != SqlExpression.KIND_SUBQUERY 
						&& (SqlParser.indexOf(item.expression.sql, "SUM(") >= 0 
							|| SqlParser.indexOf(item.expression.sql, "AVG(") >= 0 
							|| SqlParser.indexOf(item.expression.sql, "MAX(") >= 0 
							|| SqlParser.indexOf(item.expression.sql, "MIN(") >= 0
							|| SqlParser.indexOf(item.expression.sql, "COUNT(") >= 0
						))
					aggregate = true;
				item.alias = "";
			}
		} else {
			// An empty item such as the gap in "A,,B" becomes the empty string literal ''.
			item.expression = new SqlExpression("''");
			item.expression.parse();
			item.alias = "";
		}
		return item;
	}

}
