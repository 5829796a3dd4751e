/*
 * Runs single-row SELECTs without FROM on a session over a fresh Database with a null user and
 * checks each computed column's value and Java type, so integer arithmetic, division, string
 * concatenation and sign handling are pinned down; it also checks that a JAVA procedure whose
 * class cannot be loaded fails when it is called.
 */
package com.hg.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hg.appdb.ProcedureDef;
import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.func.FuncProcedure;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class SqlExpressionTest {

	/**
	 * Executes only the first statement that SqlParser.split returns and asserts that it yields
	 * exactly one row.
	 */
	private static Row selectRow(String sql) throws AppException {
		SqlStatement st = new SqlStatement(SqlParser.split(sql)[0]);
		st.execute(new SqlSession(new Database(), null));
		RowSet rs = (RowSet) st.result;
		assertEquals(1, rs.size());
		return rs.get(0);
	}

	@Test
	public void selectWithoutFromEvaluatesExpressions() throws AppException {
		// Integer arithmetic stays Long, but division gives Double: 8/2/2 runs left to right to
		// 2.0. A string plus a number concatenates, so 'x'+1 gives "x1".
		Row row = selectRow("select 1+2*3 as a, (1+2)*3 b, 7-2-1 c, 8/2/2 d, 'ab'||'cd' e, 'x'+1 f, "
				+ "upper('abc') g, length('abc')*2 h, 'It''s' i");
		assertEquals(new Long(7), row.get("A"));
		assertEquals(new Long(9), row.get("B"));
		assertEquals(new Long(4), row.get("C"));
		assertEquals(new Double(2.0), row.get("D"));
		assertEquals("abcd", row.get("E"));
		assertEquals("x1", row.get("F"));
		assertEquals("ABC", row.get("G"));
		assertEquals(6L, ((Number) row.get("H")).longValue());
		assertEquals("It's", row.get("I"));
	}

	@Test
	public void procedureWhoseClassCannotLoadFailsOnCall() throws AppException {
		HashMap def = new HashMap();
		def.put("F_NAME", "P");
		def.put("F_TYPE", "JAVA");
		def.put("F_SOURCE", "com.hg.NoSuchProcedure");
		def.put("F_RES_TYPE", "12");
		StoredProcedure fc = new StoredProcedure(new ProcedureDef(def), new ArrayList());
		// Building the function over the procedure does not throw; the load failure surfaces on
		// eval.
		new FuncProcedure(fc);
		try {
			fc.eval(null, new HashMap());
			fail();
		} catch (AppException expected) {
			assertEquals("实例化函数P失败", expected.getMessage());
		}
	}

	@Test
	public void signsAndDivisors() throws AppException {
		// Here 10/-4 gives the Double -2.5, 5--3 is 5 minus -3, which is 8, and 10/0 yields the
		// string "0" rather than an error.
		Row row = selectRow("select 2*-3 a, 10/-4 b, -(2+3) c, 5--3 d, 2+-3 e, 3/0.5 f, 10/0 g, 1.5*2 h");
		assertEquals(new Long(-6), row.get("A"));
		assertEquals(new Double(-2.5), row.get("B"));
		assertEquals(new Long(-5), row.get("C"));
		assertEquals(new Long(8), row.get("D"));
		assertEquals(new Long(-1), row.get("E"));
		assertEquals(new Double(6.0), row.get("F"));
		assertEquals("0", row.get("G"));
		assertEquals(new Double(3.0), row.get("H"));
	}
}
