package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

/**
 * SELECT [DISTINCT] list [FROM from] [WHERE cond] [GROUP BY exprs|ROLLUP(..)|CUBE(..)]
 * [HAVING cond] [ORDER BY items], or two selects joined by UNION [ALL], MINUS or INTERSECT.
 * The text is in normal form (SqlParser.split). The result is a RowSet.
 */
public class SelectStatement extends SqlNode {
	private static final String[] SET_OPERATORS = { " UNION ALL ", " UNION ", " MINUS ", " INTERSECT " };
	// set operation: the operator and its two sides
	public String setOperator;
	public SelectStatement left;
	public SelectStatement right;

	public boolean distinct;
	public SelectColumnList columns;
	public FromClause from;
	public String where;
	public GroupByClause groupBy;
	public String having;
	public OrderByClause orderBy;

	public SelectStatement(String sql)
	{
		this.sql = sql;
	}

	public void parse() throws AppException
	{
		String text = sql.trim();
		// A set operation splits at its last operator, so A UNION B MINUS C is (A UNION B) MINUS C.
		// An ORDER BY at the end sorts the whole result.
		int p = -1;
		// The rightmost operator wins. Because the test is a strict >, " UNION ALL " keeps a tie
		// with " UNION " at the same position, since it is listed first.
		for(int i = 0; i < SET_OPERATORS.length; i++) {
			int k = SqlParser.indexOfKeyword(text, SET_OPERATORS[i], true);
			if(k > p) {
				p = k;
				setOperator = SET_OPERATORS[i].trim();
			}
		}
		if(p >= 0) {
			// +2 skips the two spaces the trimmed operator lost: " UNION " is 7 characters,
			// "UNION" is 5.
			String rightText = text.substring(p + setOperator.length() + 2);
			int o = SqlParser.indexOfKeyword(rightText, " ORDER BY ", true);
			if(o >= 0) {
				// 10 is the length of " ORDER BY ".
				orderBy = new OrderByClause(rightText.substring(o + 10));
				orderBy.parse();
				rightText = rightText.substring(0, o);
			}
			// stripBrackets lets bracketed sides such as "(SELECT ...) UNION (SELECT ...)" parse
			// as plain selects.
			left = new SelectStatement(SqlParser.stripBrackets(text.substring(0, p)));
			right = new SelectStatement(SqlParser.stripBrackets(rightText));
			left.parse();
			right.parse();
			parsed = true;
			return;
		}
		setOperator = null;
		if(!text.startsWith("SELECT "))
			throw new AppException("不可识别的SQL语句");
		// 7 and 9 below are the lengths of "SELECT " and "DISTINCT ".
		text = text.substring(7).trim();
		if(text.startsWith("DISTINCT ")) {
			distinct = true;
			text = text.substring(9).trim();
		}
		String[] keywords = { " FROM ", " WHERE ", " GROUP BY ", " HAVING ", " ORDER BY " };
		int[] pos = new int[keywords.length];
		// Takes the first top-level match of each keyword; keywords inside quotes or subqueries
		// are ignored.
		for(int i = 0; i < keywords.length; i++)
			pos[i] = SqlParser.indexOfKeyword(text, keywords[i], false);
		String[] parts = new String[keywords.length];
		int end = text.length();
		// each clause runs to the start of the next one present
		for(int i = keywords.length - 1; i >= 0; i--) {
			// A keyword found past the start of a later clause is part of that clause's text, so
			// it is skipped.
			if(pos[i] >= 0 && pos[i] < end) {
				parts[i] = text.substring(pos[i] + keywords[i].length(), end).trim();
				end = pos[i];
			}
		}
		columns = new SelectColumnList(text.substring(0, end).trim());
		columns.parse();
		if(parts[0] != null) {
			from = new FromClause(parts[0]);
			from.parse();
		}
		where = parts[1];
		if(parts[2] != null) {
			groupBy = new GroupByClause(parts[2]);
			groupBy.parse();
		}
		having = parts[3];
		if(parts[4] != null) {
			orderBy = new OrderByClause(parts[4]);
			orderBy.parse();
		}
		parsed = true;
	}

	public void execute(SqlSession session) throws AppException
	{
		super.execute(session);
		resultType = 9001;
		RowSet rows;
		if(setOperator != null) {
			left.execute(session);
			right.execute(session);
			RowSet r1 = (RowSet)left.result;
			RowSet r2 = (RowSet)right.result;
			left.result = null;
			right.result = null;
			if(setOperator.equals("UNION ALL"))
				rows = RowSetOps.appendRows(r1, r2);
			else if(setOperator.equals("UNION"))
				rows = RowSetOps.union(r1, r2);
			else if(setOperator.equals("MINUS"))
				rows = RowSetOps.except(r1, r2);
			else
				rows = RowSetOps.intersect(r1, r2);
			if(orderBy != null)
				RowSetOps.sortRows(rows, orderBy, false);
			result = rows;
			return;
		}
		if(from != null) {
			from.execute(session);
			rows = (RowSet)from.result;
			from.result = null;
		}
		else {
			// no FROM: one empty row for the select list
			rows = new RowSet();
			rows.add(new Row());
		}
		if(where != null)
			rows = RowSetOps.filter(session, rows, where);
		if(groupBy != null && groupBy.groupSets != null) {
			// ROLLUP / CUBE: one grouping per set, appended; [""] is the grand total
			for(int i = 0; i < groupBy.groupSets.length; i++) {
				RowSet part = RowSetOps.select(session, rows, (String[])groupBy.groupSets[i], columns, having, orderBy);
				// Each grouping set is ordered on its own, and the appended result is not sorted
				// again.
				if(i == 0)
					result = part;
				else
					((RowSet)result).addAll(part);
			}
			rows = (RowSet)result;
		}
		else if(groupBy != null || columns.isAggregate()) {
			rows = RowSetOps.select(session, rows, groupBy == null ? null : groupBy.groupExprs, columns, having, orderBy);
		}
		else {
			// Sorting the source rows before projection lets ORDER BY use columns the select list
			// leaves out.
			if(orderBy != null)
				RowSetOps.sortRows(rows, orderBy, false);
			rows = RowSetOps.project(session, rows, columns);
		}
		// DISTINCT runs last, after grouping and ordering.
		if(distinct)
			rows = RowSetOps.distinct(rows);
		result = rows;
	}
}
