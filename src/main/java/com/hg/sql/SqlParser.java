package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.Field;

import java.util.ArrayList;

/**
 * Static text utilities of the SQL dialect. Every parser matches the normal form that split()
 * gives: upper case and single spaces outside '...' literals ('' stands for one quote).
 */
public class SqlParser {

	/**
	 * Splits a script on ';' outside quotes into trimmed statements in normal form. Empty pieces
	 * are dropped; an empty script gives one empty statement.
	 */
	public static String[] split(String sql) {
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		boolean inQuotes = false;
		boolean space = false;
		// Outside quotes, runs of whitespace collapse to one space and letters go upper case;
		// inside quotes the text is kept verbatim. "select  a from t;" gives "SELECT A FROM T".
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'')
				inQuotes = !inQuotes;
			// The ch == '\'' test also catches the closing quote after inQuotes has flipped back.
			// A doubled '' flips twice and stays inside.
			if (inQuotes || ch == '\'') {
				if (space && sb.length() > 0)
					sb.append(' ');
				space = false;
				sb.append(ch);
			} else if (ch == ';') {
				addPiece(list, sb);
				space = false;
			} else if (Character.isWhitespace(ch)) {
				space = true;
			} else {
				if (space && sb.length() > 0)
					sb.append(' ');
				space = false;
				sb.append(Character.toUpperCase(ch));
			}
		}
		addPiece(list, sb);
		// An empty script, or one of only ';', gives one "" so callers can read [0].
		if (list.size() == 0)
			list.add("");
		return (String[]) list.toArray(new String[list.size()]);
	}

	private static void addPiece(ArrayList list, StringBuffer sb) {
		String s = sb.toString().trim();
		if (s.length() > 0)
			list.add(s);
		sb.setLength(0);
	}

	public static String[] parse(String sql) {
		return split(sql);
	}

	/** Splits on sep at bracket depth 0 outside quotes; the pieces are not trimmed. */
	public static String[] splitTopLevel(String s, char sep) {
		return splitTopLevel(s, String.valueOf(sep));
	}

	static String[] splitTopLevel(String s, String sep) {
		ArrayList list = new ArrayList();
		int p;
		// Empty text gives one "" piece, and "a,,b" gives "a", "", "b".
		while ((p = indexOfKeyword(s, sep, false)) >= 0) {
			list.add(s.substring(0, p));
			s = s.substring(p + sep.length());
		}
		list.add(s);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** Strips the brackets around the whole text: "((SELECT ...))" gives "SELECT ...". */
	static String stripBrackets(String text) {
		text = text.trim();
		while (text.startsWith("(")) {
			// the bracket opened first must close at the end
			boolean inQuotes = false;
			int depth = 0;
			int i = 0;
			for (; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (ch == '\'')
					inQuotes = !inQuotes;
				else if (!inQuotes && ch == '(')
					depth++;
				else if (!inQuotes && ch == ')' && --depth == 0)
					break;
			}
			// Stripping stops when the first bracket closes early, as in "(A) UNION (B)", or never
			// closes.
			if (i != text.length() - 1)
				break;
			text = text.substring(1, i).trim();
		}
		return text;
	}

	public static String[] splitNames(String s) {
		String[] sa = splitTopLevel(s, ',');
		for (int i = 0; i < sa.length; i++)
			sa[i] = sa[i].trim();
		return sa;
	}

	/** Whitespace-separated tokens at depth 0 outside quotes: "(SELECT ...) X" gives 2 tokens. */
	public static String[] splitAlias(String s) {
		return splitSpaces(s, false);
	}

	/** Words on spaces outside quotes and brackets; a quoted word comes back unquoted. */
	public static String[] splitWords(String s) {
		return splitSpaces(s, true);
	}

	private static String[] splitSpaces(String s, boolean unquoteWords) {
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		boolean inQuotes = false;
		int depth = 0;
		for (int i = 0; i <= s.length(); i++) {
			// A space after the last character flushes the final word.
			char ch = i < s.length() ? s.charAt(i) : ' ';
			if (ch == '\'')
				inQuotes = !inQuotes;
			else if (!inQuotes && ch == '(')
				depth++;
			else if (!inQuotes && ch == ')')
				depth--;
			// Spaces inside quotes or brackets stay in the word: "'a b' X" gives 2 tokens.
			if (!inQuotes && depth == 0 && Character.isWhitespace(ch)) {
				if (sb.length() > 0) {
					String w = sb.toString();
					list.add(unquoteWords && isQuoted(w) ? unquote(w) : w);
				}
				sb.setLength(0);
			} else
				sb.append(ch);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private static boolean isQuoted(String s) {
		return s.length() > 1 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'';
	}

	/**
	 * Position of kw at bracket depth 0 outside quotes, or -1; last gives the last such position
	 * instead of the first.
	 */
	public static int indexOfKeyword(String text, String kw, boolean last) {
		boolean inQuotes = false;
		int depth = 0;
		int found = -1;
		// A keyword starting with a quote or bracket can never match, since those characters are
		// handled before the keyword test.
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\'')
				inQuotes = !inQuotes;
			else if (inQuotes)
				continue;
			else if (ch == '(')
				depth++;
			else if (ch == ')')
				depth--;
			else if (depth == 0 && text.startsWith(kw, i)) {
				if (!last)
					return i;
				found = i;
			}
		}
		return found;
	}

	/** Position of token outside quoted literals, or -1. */
	public static int indexOf(String text, String token) {
		// Unlike indexOfKeyword, brackets do not hide a match here.
		boolean inQuotes = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\'')
				inQuotes = !inQuotes;
			else if (!inQuotes && text.startsWith(token, i))
				return i;
		}
		return -1;
	}

	public static String quote(String s) {
		if (s == null)
			s = "";
		// Null becomes ''. Quotes are doubled: it's gives 'it''s'.
		return "'" + s.replace("'", "''") + "'";
	}

	public static String unquote(String s) {
		if (isQuoted(s))
			s = s.substring(1, s.length() - 1);
		// Doubled quotes are halved even in unquoted input: a''b gives a'b.
		return s.replace("''", "'");
	}

	public static String toSqlValue(String s) {
		return quote(s);
	}

	public static void validateName(String name) throws AppException {
		// Null, empty, or a first character other than a letter or underscore fails.
		// Character.isLetter also accepts non-ASCII letters.
		boolean valid = name != null && name.length() > 0
				&& (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_');
		for (int i = 1; valid && i < name.length(); i++)
			valid = Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_';
		if (!valid)
			throw new AppException("无效的名称:" + name);
	}

	/**
	 * Comma list of "NAME TYPE[(len[,dec])] [KEY value ...]"; the key/value pairs (FORMAT,
	 * ELEMENT, ATTRIBUTE, FIELD_EXP) go to the field's attributes.
	 */
	public static ArrayList parseColumnList(String text) throws AppException {
		ArrayList list = new ArrayList();
		String[] items = splitNames(text);
		// Empty items are skipped, so a trailing comma is accepted.
		for (int i = 0; i < items.length; i++)
			if (items[i].length() > 0)
				list.add(parseField(items[i]));
		return list;
	}

	public static Field parseField(String text) throws AppException {
		String[] sa = splitWords(text.trim());
		if (sa.length < 2)
			throw new AppException("缺少字段类型:" + text);
		String typeName = sa[1];
		int k = 2;
		// A size written apart, as in "NUMERIC (10,2)", is its own word and is joined back to the
		// type.
		if (k < sa.length && sa[k].startsWith("("))
			typeName += sa[k++];
		ExtendedField field = new ExtendedField(sa[0], 0);
		validateName(field.name);
		int p = typeName.indexOf('(');
		if (p > 0) {
			// "(10,2)" gives length 10 and decimal 2; non-numeric sizes throw.
			String[] size = splitNames(typeName.substring(p + 1, typeName.lastIndexOf(')')));
			try {
				field.length = Integer.parseInt(size[0]);
				if (size.length > 1)
					field.decimal = Integer.parseInt(size[1]);
			} catch (NumberFormatException ex) {
				throw new AppException("无效的字段长度:" + typeName);
			}
			typeName = typeName.substring(0, p).trim();
		}
		field.type = typeCode(typeName);
		// Words after the type pair up as key and value; an odd last word is ignored.
		for (; k + 1 < sa.length; k += 2)
			field.attributes.put(sa[k], sa[k + 1]);
		return field;
	}

	// type names are those of java.sql.Types, plus ROW (9000) and ROWSET (9001)
	private static int typeCode(String name) throws AppException {
		if (name.equals("ROW"))
			return 9000;
		if (name.equals("ROWSET"))
			return 9001;
		try {
			// The name must equal a java.sql.Types field name: INTEGER works, INT throws.
			return java.sql.Types.class.getField(name).getInt(null);
		} catch (Exception ex) {
			throw new AppException("无效的数据类型:" + name);
		}
	}

	/** The source text after AS: trimmed, and unquoted when it is one quoted literal. */
	public static String parseSourceText(String text) {
		text = text.trim();
		return isQuoted(text) ? unquote(text) : text;
	}
}
