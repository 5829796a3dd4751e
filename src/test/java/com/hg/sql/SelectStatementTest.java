package com.hg.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import org.junit.Test;

/**
 * SELECT over sub-selects, set operations and table functions, run behind the trial check:
 * new SqlStatement(text).execute(session) on a session over a bare Database.
 */
public class SelectStatementTest {

	// (K, M, V): (a,x,1) (a,y,2) (b,x,3) (c,y,4)
	private static final String DATA = "(select 'a' k, 'x' m, 1 v union all select 'a' k, 'y' m, 2 v"
			+ " union all select 'b' k, 'x' m, 3 v union all select 'c' k, 'y' m, 4 v) t";

	/**
	 * Fails unless the statement produced result type 9001, which every query here yields.
	 */
	static RowSet query(String sql) throws AppException {
		SqlSession session = new SqlSession(new Database(), new UserAccount("U", "P", "S"));
		SqlStatement st = new SqlStatement(SqlParser.split(sql)[0]);
		st.execute(session);
		assertEquals(9001, st.resultType);
		return (RowSet) st.result;
	}

	// the rows as "v1,v2;v1,v2;..." in the order of the given columns
	static String rows(RowSet rs, String... cols) throws AppException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rs.size(); i++) {
			if (i > 0)
				sb.append(';');
			for (int j = 0; j < cols.length; j++)
				sb.append(j > 0 ? "," : "").append(rs.get(i).get(cols[j]));
		}
		return sb.toString();
	}

	@Test
	public void subSelectWithWhereGroupByHavingOrderBy() throws AppException {
		RowSet rs = query("select k, count(*) n, sum(v) s from " + DATA
				+ " where v > 1 group by k having sum(v) > 2 order by sum(v) desc");
		// v > 1 drops (a,x,1). a then sums to 2 and fails HAVING > 2. c (4) comes before b (3) by
		// descending sum.
		assertEquals("c,1,4;b,1,3", rows(rs, "K", "N", "S"));
		// numeric order key without grouping, then DISTINCT
		assertEquals("c,4;b,3;a,2;a,1", rows(query("select k, v from " + DATA + " order by v*2 desc"), "K", "V"));
		assertEquals("a;b;c", rows(query("select distinct k from " + DATA + " order by k"), "K"));
	}

	@Test
	public void groupByKeepsEveryColumnAndRollupCubeAddTotals() throws AppException {
		// Each (k,m) pair is unique, so plain grouping returns the data row for row.
		assertEquals("a,x,1;a,y,2;b,x,3;c,y,4", rows(query("select k, m, sum(v) s from " + DATA + " group by k, m"), "K", "M", "S"));
		// ROLLUP adds per-k subtotals (a: 1+2=3) and the grand total 10, with the rolled-up
		// columns shown empty.
		assertEquals("a,x,1;a,y,2;b,x,3;c,y,4;a,,3;b,,3;c,,4;,,10",
				rows(query("select k, m, sum(v) s from " + DATA + " group by rollup(k, m)"), "K", "M", "S"));
		// CUBE also adds per-m totals: x is 1+3=4 and y is 2+4=6.
		assertEquals("a,x,1;a,y,2;b,x,3;c,y,4;a,,3;b,,3;c,,4;,x,4;,y,6;,,10",
				rows(query("select k, m, sum(v) s from " + DATA + " group by cube(k, m)"), "K", "M", "S"));
		// CUBE of four columns: all 16 grouping sets, [A,B,D] among them
		String cube = rows(query("select a, b, c, d from (select 1 a, 2 b, 3 c, 4 d) t group by cube(a, b, c, d)"), "A", "B", "C", "D");
		// Four columns give 2^4 = 16 grouping sets, one row each over a single input row.
		assertEquals(16, cube.split(";").length);
		assertTrue((";" + cube + ";").indexOf(";1,2,,4;") >= 0);
	}

	@Test
	public void aggregateWithoutGroupBy() throws AppException {
		assertEquals("4,10", rows(query("select count(*) n, sum(v) s from " + DATA), "N", "S"));
		// a plain column beside an aggregate, over one row and over no row
		assertEquals("1", rows(query("select k, count(*) n from " + DATA + " where v = 1"), "N"));
		assertEquals("0", rows(query("select k, count(*) n from " + DATA + " where v = 99"), "N"));
	}

	@Test
	public void setOperations() throws AppException {
		String ab = "select 'a' k, 1 v union all select 'b' k, 2 v";
		String bc = "select 'b' k, 2 v union all select 'c' k, 3 v";
		assertEquals("a;b;b;c", rows(query(ab + " union all " + bc), "K"));
		// UNION drops the repeated b row that UNION ALL keeps.
		assertEquals("a;b;c", rows(query(ab + " union " + bc), "K"));
		assertEquals("c;b;b;a", rows(query(ab + " union all " + bc + " order by v desc"), "K"));
		assertEquals("a", rows(query("(" + ab + ") minus (select 'b' k, 2 v)"), "K"));
		// INTERSECT keeps the left side's column names, hence X.K.
		assertEquals("b", rows(query("select * from (" + ab + ") x intersect select * from (" + bc + ") y"), "X.K"));
	}

	@Test
	public void tableFunctionInFrom() throws AppException {
		// split yields columns named F1 on; rowno() <= 2 keeps the first two pieces.
		assertEquals("x;y", rows(query("select s.* from split('x,y,z', ',') s where rowno() <= 2"), "S.F1"));
		assertEquals("b,3", rows(query("select t.k, t.v from " + DATA + " inner join split('b,q', ',') s on t.k = s.f1"), "T.K", "T.V"));
		// the nulls of unmatched rows beside an aggregate
		assertEquals("a,2;b,b1;c,1", rows(query("select t.k, s.f1 || count(*) c from " + DATA
				+ " left join split('b,q', ',') s on t.k = s.f1 group by t.k"), "T.K", "C"));
		// the nulls of unmatched rows as group and order keys
		String joined = " from " + DATA + " left join split('b,q', ',') s on t.k = s.f1";
		// Unmatched rows (a twice, c) group under a null key and count 3; b matches once.
		assertEquals("null,3;b,1", rows(query("select s.f1 g, count(*) c" + joined + " group by s.f1"), "G", "C"));
		// Null keys sort before b and keep their input order a, a, c.
		assertEquals("a,null;a,null;c,null;b,b", rows(query("select t.k, s.f1 g" + joined + " order by s.f1"), "T.K", "G"));
		// columns before a table's star keep their values
		assertEquals("2,a,a,1;6,b,b,3", rows(query("select v*2 d, k x, t.* from " + DATA + " where v = 1 or v = 3"), "D", "X", "T.K", "T.V"));
	}
}
