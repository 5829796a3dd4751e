package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.core.Converter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Boolean condition of WHERE, ON, HAVING and CASE, in normal form: OR and AND of predicates
 * "expr op expr" (op = <> != <= >= < > LIKE RLIKE), with parentheses; a predicate without
 * operator is true when its value is. Operands are SqlExpressions run on currentRow; in
 * rowMode 2 currentRow is a group RowSet and per-row values are reduced to a single value.
 * NULL and a missing column read as "", so they equal '' and NULL only.
 */
public class Condition extends SqlNode {
	private static final String[] OPERATORS = { "<>", "!=", "<=", ">=", "=", "<", ">", " LIKE ", " RLIKE " };
	public String condition;
	// 0 predicate, 1 AND, 2 OR
	private int kind;
	private ArrayList parts = new ArrayList();
	private SqlExpression left;
	private SqlExpression right;
	private String operator;

	public Condition(String condition) {
		this.condition = condition;
		this.sql = condition;
	}

	public void parse() throws AppException {
		String text = SqlParser.stripBrackets(condition);
		// OR is split before AND, so AND binds tighter: "a=1 OR b=2 AND c=3" is "a=1" OR "b=2 AND
		// c=3".
		String[] sa = SqlParser.splitTopLevel(text, " OR ");
		kind = 2;
		if (sa.length == 1) {
			sa = SqlParser.splitTopLevel(text, " AND ");
			kind = 1;
		}
		if (sa.length > 1) {
			for (int i = 0; i < sa.length; i++)
				parts.add(new Condition(sa[i]));
		} else {
			kind = 0;
			// the first operator in the text; of two at one place the one listed first
			int p = -1;
			// "<=" is listed before "<" and "=", and the strict < below keeps the first listed of
			// two at one position, so "a<=1" splits on "<=".
			for (int k = 0; k < OPERATORS.length; k++) {
				int i = SqlParser.indexOfKeyword(text, OPERATORS[k], false);
				if (i >= 0 && (p < 0 || i < p)) {
					p = i;
					operator = OPERATORS[k].trim();
				}
			}
			if (p < 0)
				left = new SqlExpression(text);
			else {
				left = new SqlExpression(text.substring(0, p).trim());
				// LIKE and RLIKE are stored trimmed, so their length plus the two spaces is
				// skipped (6 for LIKE); a symbolic operator skips just its length.
				right = new SqlExpression(text.substring(p + (operator.length() > 2 ? operator.length() + 2 : operator.length())).trim());
				right.parse();
			}
			left.parse();
		}
		parsed = true;
	}

	public boolean matches(SqlSession session) throws AppException {
		if (!parsed)
			parse();
		if (kind != 0) {
			for (int i = 0; i < parts.size(); i++) {
				Condition part = (Condition) parts.get(i);
				part.currentRow = currentRow;
				part.rowMode = rowMode;
				// AND stops at the first false part, OR at the first true one; each part reads the
				// same row and mode.
				if (part.matches(session) == (kind == 2))
					return kind == 2;
			}
			return kind == 1;
		}
		Object a = value(left, session);
		if (right == null)
			return Converter.toBoolean(a);
		Object b = value(right, session);
		String sa = Convert.toStr(a);
		String sb = Convert.toStr(b);
		if (operator.equals("LIKE"))
			return like(sa, sb);
		if (operator.equals("RLIKE"))
			return Pattern.compile(sb).matcher(sa).find();
		int type = Types.VARCHAR;
		// The comparison is numeric only when both sides are non-empty, one side is numeric, and
		// both parse as double. 'abc' against 5 compares as text.
		if (sa.length() > 0 && sb.length() > 0 && (isNumber(a, left.resultType) || isNumber(b, right.resultType))) {
			try {
				Convert.toDouble(a);
				Convert.toDouble(b);
				type = Types.DOUBLE;
			} catch (NumberFormatException ex) {
			}
		}
		// An empty side is compared as "", so NULL and '' equal each other and nothing else.
		int c = SqlOperators.compare(sa.length() == 0 ? sa : a, sb.length() == 0 ? sb : b, type);
		if (operator.equals("="))
			return c == 0;
		if (operator.equals("<>") || operator.equals("!="))
			return c != 0;
		if (operator.equals("<"))
			return c < 0;
		if (operator.equals("<="))
			return c <= 0;
		if (operator.equals(">"))
			return c > 0;
		return c >= 0;
	}

	public boolean evaluate(SqlSession session) throws AppException {
		return matches(session);
	}

	private Object value(SqlExpression e, SqlSession session) throws AppException {
		e.currentRow = currentRow;
		e.rowMode = rowMode;
		e.execute(session);
		if (e.resultStyle == 4)
			e.unwrapSingleValue();
		return e.result;
	}

	// a number value, or a value of a numeric column (file tables keep numbers as text)
	private static boolean isNumber(Object o, int type) {
		switch (type) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return true;
		}
		return o instanceof Number;
	}

	// % any text, _ one character
	private static boolean like(String s, String pattern) {
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch == '%')
				re.append(".*");
			else if (ch == '_')
				re.append('.');
			else
				re.append(Pattern.quote(String.valueOf(ch)));
		}
		// Every literal character is quoted, so "a.b" matches only "a.b"; DOTALL lets % span
		// newlines.
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
	}
}
