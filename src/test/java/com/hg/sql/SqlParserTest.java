/*
 * Pins down SqlParser's text scanners: statement splitting and normalising, top-level splitting
 * that skips quoted and bracketed text, keyword search, quoting and unquoting, and
 * column-definition parsing with its refusals. It also checks that FromClause picks the right join
 * kind when there is extra whitespace before JOIN.
 */
package com.hg.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.db.Field;

import java.util.ArrayList;

import org.junit.Test;

public class SqlParserTest {

	@Test
	public void splitNormalisesOutsideQuotesOnly() {
		// split upper-cases and collapses whitespace only outside quotes, so the ';' and double
		// space inside 'It''s;  Ok' survive, and the empty statement between the two semicolons is
		// dropped.
		String[] sa = SqlParser.split("select a,  b\n\tfrom t where x = 'It''s;  Ok' ;\n ; "
				+ "create schema s type ram path 'C:\\My Dir'");
		assertArrayEquals(new String[] { "SELECT A, B FROM T WHERE X = 'It''s;  Ok'",
				"CREATE SCHEMA S TYPE RAM PATH 'C:\\My Dir'" }, sa);
		// Input holding only a separator and blanks gives one empty string, not an empty array.
		assertArrayEquals(new String[] { "" }, SqlParser.split(" ;\n"));
	}

	@Test
	public void topLevelScannersSkipQuotesAndBrackets() {
		// splitTopLevel keeps the leading space of each piece, while splitNames trims its pieces.
		assertArrayEquals(new String[] { "A", " F(B,C)", " 'x,y'" },
				SqlParser.splitTopLevel("A, F(B,C), 'x,y'", ','));
		assertArrayEquals(new String[] { "A", "F(B,C)" }, SqlParser.splitNames(" A , F(B,C) "));
		assertArrayEquals(new String[] { "(SELECT A FROM T)", "X" }, SqlParser.splitAlias("(SELECT A FROM T) X"));
		assertArrayEquals(new String[] { "F(A, B)", "AS", "X" }, SqlParser.splitAlias("F(A, B) AS X"));
		// Quoted words come back unquoted, with a doubled quote turned into a single one.
		assertArrayEquals(new String[] { "T", "FILE", "a b.xml", "ROWSEP", "it's" },
				SqlParser.splitWords("T FILE 'a b.xml' ROWSEP 'it''s'"));
		String s = "A = (SELECT B FROM T WHERE C=1) WHERE D=' WHERE '";
		// Both flag values find offset 31, the second " WHERE ": the first lies inside brackets
		// and the third inside quotes.
		assertEquals(31, SqlParser.indexOfKeyword(s, " WHERE ", false));
		assertEquals(31, SqlParser.indexOfKeyword(s, " WHERE ", true));
		assertEquals(-1, SqlParser.indexOfKeyword("A='X WHERE Y'", " WHERE ", false));
		assertEquals(-1, SqlParser.indexOf("'SUM(A)'", "SUM("));
		assertEquals(4, SqlParser.indexOf("'x'+SUM(A)", "SUM("));
		assertEquals("'It''s'", SqlParser.quote("It's"));
		assertEquals("It's", SqlParser.unquote("'It''s'"));
		// A quoted source text is unquoted; an unquoted one is only trimmed.
		assertEquals("x = 'a'", SqlParser.parseSourceText(" 'x = ''a'''"));
		assertEquals("SELECT 1", SqlParser.parseSourceText(" SELECT 1 "));
	}

	@Test
	public void columnListGivesTypesSizesAndAttributes() throws AppException {
		// Attribute keys come back upper-case with their quoted values unquoted; ROWSET maps to
		// the type code 9001.
		ArrayList cols = SqlParser.parseColumnList("A VARCHAR(20), B NUMERIC(10, 2) ELEMENT 'e' FIELD_EXP 'x+1', C ROWSET");
		assertEquals(3, cols.size());
		ExtendedField a = (ExtendedField) cols.get(0);
		ExtendedField b = (ExtendedField) cols.get(1);
		assertEquals("A", a.name);
		assertEquals(java.sql.Types.VARCHAR, a.type);
		assertEquals(20, a.length);
		assertEquals(java.sql.Types.NUMERIC, b.type);
		assertEquals(10, b.length);
		assertEquals(2, b.decimal);
		assertEquals("e", b.attributes.get("ELEMENT"));
		assertEquals("x+1", b.attributes.get("FIELD_EXP"));
		assertEquals(9001, ((Field) cols.get(2)).type);
		assertEquals(java.sql.Types.BIGINT, SqlParser.parseField("P BIGINT").type);
	}

	@Test
	public void joinKindSurvivesExtraSpaceBeforeJoin() throws AppException {
		// Whatever whitespace comes before JOIN, join.mode must be 2, 3 and 4 for LEFT, RIGHT and
		// FULL OUTER, in that order.
		String[] from = { "A LEFT  JOIN B ON A.X = B.X", "A RIGHT\n JOIN B ON A.X = B.X", "A FULL  OUTER JOIN B ON A.X = B.X" };
		for (int i = 0; i < from.length; i++) {
			FromClause w = new FromClause(from[i]);
			w.parse();
			assertEquals(from[i], 2 + i, w.join.mode);
			assertEquals("A", ((FromClause) w.left).alias);
		}
	}

	@Test
	public void badNamesAndTypesAreRefused() {
		// These are an unknown type, a missing type, a name starting with a digit and a
		// non-numeric length.
		String[] bad = { "P NOTYPE", "P", "1A INTEGER", "P VARCHAR(X)" };
		for (int i = 0; i < bad.length; i++) {
			try {
				SqlParser.parseField(bad[i]);
				fail(bad[i]);
			} catch (AppException expected) {
			}
		}
		try {
			SqlParser.validateName("");
			fail();
		} catch (AppException expected) {
		}
	}
}
