/*
 * Checks Condition on one row and on a group of rows, JOIN ... ON over subqueries run as full
 * statements, and MemoryTable's where clause for direct and buffered writes. table() gives three
 * rows sharing A = 10 and S = "10", with differing B. on() parses one condition and sets
 * currentRow and rowMode before matches: mode 1 takes a Row and mode 2 takes a RowSet as a group.
 */
package com.hg.sql;

import static org.junit.Assert.assertEquals;

import com.hg.appdb.MemoryTable;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class ConditionTest {

	private static RowSet table() throws AppException {
		ArrayList fields = new ArrayList();
		fields.add(new Field("T.A", Types.BIGINT));
		fields.add(new Field("T.B", Types.VARCHAR));
		fields.add(new Field("T.N", Types.VARCHAR));
		fields.add(new Field("T.S", Types.INTEGER));
		RowSet rs = new RowSet(fields);
		for (int i = 0; i < 3; i++) {
			Row r = rs.add();
			r.set("T.A", new Long(10));
			r.set("T.B", i == 0 ? "abc" : "b" + i);
			// ROWNO() reads rowno, so it is set by hand, and row 0 gets 1.
			r.rowno = i + 1;
			// S is an INTEGER column given text. The yes list shows it comparing as a number, so S
			// > '9' and S = A hold.
			r.set("T.S", "10");
		}
		return rs;
	}

	private static boolean on(Object row, int mode, String condition) throws AppException {
		Condition c = new Condition(SqlParser.parse(condition)[0]);
		c.currentRow = row;
		c.rowMode = mode;
		return c.matches(null);
	}

	private static void check(Row row, String[] yes, String[] no) throws AppException {
		for (int i = 0; i < yes.length; i++)
			assertEquals(yes[i], true, on(row, 1, yes[i]));
		for (int i = 0; i < no.length; i++)
			assertEquals(no[i], false, on(row, 1, no[i]));
	}

	@Test
	public void conditionsOnOneRow() throws AppException {
		Row row = table().get(0);
		// Keywords inside quotes, such as 'P AND Q', must not split the condition. Names match in
		// any case and with a table prefix.
		String[] yes = { "A = 10", "a > 9", "A >= 10 AND B = 'abc'", "A < 5 OR B LIKE 'a%'",
				"A < 5 OR (B = 'abc' AND A <> 3)", "B LIKE 'a_c'", "B RLIKE '^a.c$'", "B = 'P AND Q' OR A = 10",
				"B <> 'x OR y'", "((A = 10))", "A * 2 = 20", "(A + 2) * 2 = 24", "ROWNO() = 1", "T.B < 'b'",
				"UPPER(B) = 'ABC'", "1 = 1", "TRUE", "S > '9'", "S = A" };
		String[] no = { "A = 9", "A < 9", "(A < 5 OR B = 'x') AND A = 10", "B LIKE '_'", "B LIKE 'A%'",
				"B != 'abc'", "B RLIKE '^b'", "A = 10 AND ROWNO() = 2", "FALSE", "'10' = '9'" };
		check(row, yes, no);
	}

	@Test
	public void nullAndMissingColumnsReadAsEmpty() throws AppException {
		Row row = table().get(0);
		// Unset N and the absent column Z read as empty and equal NULL and ''. Set A does not. N =
		// 0 fails, so empty is not zero.
		String[] yes = { "N = NULL", "N = ''", "Z = NULL", "A <> NULL", "N <> 0" };
		String[] no = { "A = NULL", "N = 0", "B = NULL", "N LIKE '_%'" };
		check(row, yes, no);
	}

	@Test
	public void conditionsOnAGroupOfRows() throws AppException {
		RowSet group = table();
		// In group mode COUNT(*) is 3, SUM(A) is 30, and A compares by its shared value 10.
		assertEquals(true, on(group, 2, "COUNT(*) = 3 AND A = 10"));
		assertEquals(true, on(group, 2, "SUM(A) > 25 OR COUNT(*) > 5"));
		assertEquals(false, on(group, 2, "COUNT(*) > 3"));
		// B differs between the rows, so it has no single value for the group
		assertEquals(false, on(group, 2, "B = 'abc'"));
		// N is unset in every row
		assertEquals(true, on(group, 2, "N = NULL AND COUNT(N) >= 0"));
	}

	private static RowSet select(String sql) throws AppException {
		SqlStatement st = new SqlStatement(SqlParser.split(sql)[0]);
		st.execute(new SqlSession(new Database(), null));
		return (RowSet) st.result;
	}

	@Test
	public void joinConditionsOnSubqueries() throws AppException {
		// With x = 1 and y = 2 only x = y - 1 holds. Without the minus, the inner join keeps no
		// row while the left join keeps the left row.
		RowSet rs = select("select a.x, b.y from (select 1 x) a join (select 2 y) b on (a.x = b.y - 1)");
		assertEquals(1, rs.size());
		assertEquals(new Long(2), rs.get(0).get("B.Y"));
		assertEquals(0, select("select * from (select 1 x) a inner join (select 2 y) b on a.x = b.y").size());
		assertEquals(1, select("select * from (select 1 x) a left join (select 2 y) b on a.x = b.y").size());
	}

	private static HashMap id(Object v) {
		HashMap m = new HashMap();
		m.put("ID", v);
		return m;
	}

	private static String ids(RowSet rs) throws AppException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rs.size(); i++)
			sb.append(i > 0 ? " " : "").append(rs.get(i).get("ID"));
		return sb.toString();
	}

	/**
	 * A table's where clause picks the rows of direct writes and of a session's buffered ones
	 * (no auto-commit); afterDelete sees the rows already gone.
	 */
	@Test
	public void tableWritesFollowTheWhereClause() throws AppException {
		ArrayList fields = new ArrayList();
		fields.add(new Field("ID", Types.BIGINT));
		// A null session writes directly. A session with auto-commit off buffers its writes until
		// commitPending.
		final MemoryTable t = new MemoryTable("T", null, fields);
		for (int i = 1; i <= 4; i++)
			t.insert(null, id(new Long(i)));
		assertEquals("2", ids(t.selectBy(null, "ID = 2")));
		final StringBuffer seen = new StringBuffer();
		// The trigger records the deleted ID and the rows left at that moment, so "4:1 2 3;" shows
		// row 4 already gone.
		t.triggers.add(new Trigger() {
			public void afterDelete(DbConn c, Row r) throws Exception {
				seen.append(r.get("ID") + ":" + ids(t.selectAll(null)) + ";");
			}
		});
		assertEquals(1, t.delete(null, "ID = 4"));
		assertEquals("4:1 2 3;", seen.toString());

		SqlSession s = new SqlSession(new Database(), null);
		s.sessionName = "S1";
		s.setAutoCommit(false);
		t.insert(s, id(new Long(5)));
		t.insert(s, id(new Long(6)));
		// selectMerged lays the session's buffered inserts over the committed rows.
		assertEquals("6", ids(t.selectMerged(s, "", "ID > 5")));
		// This update and delete are buffered too. The session sees 3 5 6 9, while a null session
		// keeps 1 2 3 until commitPending.
		assertEquals(1, t.update(s, id(new SqlExpression("9")), "ID = 2"));
		assertEquals(1, t.delete(s, "ID = 1"));
		assertEquals("3 5 6 9", ids(t.selectMerged(s, "", "")));
		assertEquals("1 2 3", ids(t.selectMerged(null, "", "")));
		t.commitPending(s);
		assertEquals("3 5 6 9", ids(t.selectMerged(null, "", "")));
	}
}
