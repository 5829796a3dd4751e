/*
 * Tests RemoteResultSet and the remote statements without a network. PagedConnection overrides
 * fetchRows, execute and closeQuery. Each fetch slices the held rows into a page, writes it as
 * framed reply XML and parses it back, so the result sees what a socket reply carries. setUp
 * rebuilds the 250 rows and fresh fetch and close counters before each test.
 */
package com.hg.jdbc;

import static org.junit.Assert.*;

import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Paging and navigation of RemoteResultSet over a result built behind the trial check: the
 * connection answers fetch_rows with the server's reply XML, framed as on the socket.
 */
public class ResultSetTest {
  /**
   * Long non-ASCII names make pages large and check that multi-byte text survives the XML round
   * trip.
   */
  private static final String TEXT = "汉字".repeat(150);

  /** Serves pages of a held RowSet the way SqlSession answers fetch_rows. */
  static class PagedConnection extends RemoteConnection {
    RowSet src;
    int fetches;
    int closes;
    TypedValue next;
    String sent;

    /**
     * Rows offset to offset+count-1 are copied, stopping at the end of src. With 250 rows and
     * count 100, the third page holds 50.
     */
    public RowSet fetchRows(String resId, int offset, int count) throws SQLException {
      fetches++;
      try {
        RowSet page = new RowSet(src.fields);
        for (int i = offset; i < offset + count && i < src.size(); i++)
          page.add(src.get(i));
        JdbcResponse res = new JdbcResponse();
        res.success = true;
        res.putRowSet("rowset", page);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JdbcResponse.writeXml(new DataOutputStream(out), res.buildXml());
        String xml = JdbcResponse.readXml(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        return new JdbcResponse(xml).getRowSet("rowset");
      }
      catch (Exception e) {
        throw new SQLException(e.getMessage(), e);
      }
    }

    public TypedValue execute(String sql) {
      sent = sql;
      return next;
    }

    public void closeQuery(String resId) {
      closes++;
    }
  }

  private PagedConnection conn;

  @Before
  public void setUp() throws Exception {
    ArrayList fields = new ArrayList();
    fields.add(new Field("T.ID", Types.BIGINT));
    fields.add(new Field("T.NAME", Types.VARCHAR));
    conn = new PagedConnection();
    conn.src = new RowSet(fields);
    for (int i = 1; i <= 250; i++) {
      Row row = conn.src.add();
      row.set("T.ID", Long.valueOf(i));
      row.set("T.NAME", TEXT + i);
    }
  }

  private RemoteResultSet result() {
    // The total of 250 is given up front. The id "1" goes to fetchRows and closeQuery, which
    // ignore it here.
    return new RemoteResultSet(conn, "1", new ArrayList(conn.src.fields), 250);
  }

  @Test
  public void nextWalksAllPagesInOrder() throws Exception {
    // one page of 100 rows is over 64 KB of XML
    RemoteResultSet rs = result();
    int n = 0;
    while (rs.next()) {
      n++;
      assertEquals(n, rs.getLong("ID"));
      assertEquals(TEXT + n, rs.getString(2));
      assertEquals(n == 250, rs.isLast());
    }
    assertEquals(250, n);
    // 250 rows need exactly three pages: 1-100, 101-200 and 201-250. A fourth fetch would mean a
    // page was loaded twice.
    assertEquals(3, conn.fetches);
  }

  @Test
  public void cursorMovesLoadThePagesTheyNeed() throws Exception {
    RemoteResultSet rs = result();
    assertTrue(rs.last());
    assertTrue(rs.isLast());
    assertEquals(250, rs.getInt(1));
    assertTrue(rs.absolute(150));
    assertEquals(150L, rs.getObject("ID"));
    // absolute(-2) counts from the end, giving row 249, and relative(-9) from there reaches 240.
    assertTrue(rs.absolute(-2));
    assertEquals(249, rs.getInt("ID"));
    assertTrue(rs.relative(-9));
    assertEquals(240, rs.getInt("ID"));
    // Moves out of range return false and leave the cursor before the first or after the last row.
    // This holds for 0, for 251, and for -300 from after the last row.
    assertFalse(rs.absolute(0));
    assertTrue(rs.isBeforeFirst());
    assertFalse(rs.absolute(251));
    assertTrue(rs.isAfterLast());
    assertFalse(rs.relative(-300));
    assertTrue(rs.isBeforeFirst());
    assertTrue(rs.first());
    assertEquals(1, rs.getInt("ID"));
    assertFalse(rs.previous());
  }

  /** Both drivers' cursors: rows count from 1, after-last and before-first are reached, names match in any case. */
  @Test
  public void cursorEndsAndRowNumbers() throws Exception {
    // MemoryResultSet over the same rows runs the same loop, so both must agree on row numbers and
    // column lookup.
    RemoteResultSet[] results = { result(), new MemoryResultSet(conn.src) };
    for (RemoteResultSet rs : results) {
      assertEquals(0, rs.getRow());
      assertTrue(rs.next());
      assertEquals(1, rs.getRow());
      assertFalse(rs.previous());
      assertTrue(rs.isBeforeFirst());
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("id"));
      assertEquals(TEXT + 1, rs.getString("name"));
      // Lookup ignores case and takes the bare name or the table-qualified name, so "t.name" is
      // column 2.
      assertEquals(2, rs.findColumn("t.name"));
      while (rs.next())
        ;
      assertTrue(rs.isAfterLast());
      // After the last row getRow is 0, as before the first. previous() then returns to row 250.
      assertEquals(0, rs.getRow());
      assertTrue(rs.previous());
      assertEquals(250, rs.getRow());
      assertEquals(250, rs.getInt("ID"));
    }
  }

  @Test
  public void metaDataDescribesTheFields() throws Exception {
    ResultSetMetaData md = result().getMetaData();
    assertEquals(2, md.getColumnCount());
    assertEquals("T.ID", md.getColumnName(1));
    // getColumnName keeps the T.ID prefix, while getColumnLabel drops it. Index 3, past the column
    // count, throws.
    assertEquals("ID", md.getColumnLabel(1));
    assertEquals(Types.BIGINT, md.getColumnType(1));
    assertEquals(Types.VARCHAR, md.getColumnType(2));
    assertEquals("java.lang.Long", md.getColumnClassName(1));
    try {
      md.getColumnName(3);
      fail();
    }
    catch (SQLException expected) {
    }
  }

  @Test
  public void executeTellsCountsFromResultsAndTheLoopEnds() throws Exception {
    Statement st = new RemoteStatement(conn);
    // A BIGINT reply is read as an update count: execute returns false, there is no result set,
    // and the count is 3.
    conn.next = new TypedValue("res", Types.BIGINT, "3");
    assertFalse(st.execute("update t set a=1"));
    assertNull(st.getResultSet());
    assertEquals(3, st.getUpdateCount());

    // This reply carries the result set itself under type code 9001, so execute reports a result
    // owned by this statement.
    conn.next = new TypedValue("res", 9001, result());
    boolean isResult = st.execute("select * from t");
    assertTrue(isResult);
    assertSame(st, st.getResultSet().getStatement());
    int results = 0;
    // This is the usual JDBC loop over results, capped at 10 steps. It must end after one result,
    // and moving past that result closes it, counted once by closeQuery.
    for (int i = 0; i < 10 && (isResult || st.getUpdateCount() != -1); i++) {
      results++;
      isResult = st.getMoreResults();
    }
    assertEquals(1, results);
    assertEquals(1, conn.closes);
  }

  @Test
  public void preparedStatementSendsItsParametersInPlace() throws Exception {
    // The quoted '?' is literal, so c is parameter 2 and d is parameter 3. Leaving 3 unset makes
    // executeUpdate fail. Strings are quoted with inner quotes doubled, numbers go inline, and
    // null becomes NULL.
    RemotePreparedStatement ps = new RemotePreparedStatement(conn, "update t set a=?, b='?' where c=? and d=?");
    conn.next = new TypedValue("res", Types.BIGINT, "1");
    ps.setString(1, "O'Brien");
    ps.setLong(2, 7);
    try {
      ps.executeUpdate();
      fail();
    }
    catch (SQLException expected) {
    }
    ps.setNull(3, Types.VARCHAR);
    assertEquals(1, ps.executeUpdate());
    assertEquals("update t set a='O''Brien', b='?' where c=7 and d=NULL", conn.sent);
  }
}
