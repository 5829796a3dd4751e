/*
 * Tests SQL functions by group, mostly by running a SELECT through SqlStatement on one session
 * shared by the whole class. A helper wraps single expressions as column V, and the checks cover
 * the value and its Java type. Functions that need the catalog are tested through a session
 * subclass that returns empty row sets or through their text builders. CLOB functions run against
 * a temporary directory swapped into LobStorage.
 */
package com.hg.sql.func;

import static org.junit.Assert.assertEquals;

import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.LobStorage;
import com.hg.sql.SqlParser;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlStatement;
import com.hg.sql.Database;
import com.hg.sql.UserAccount;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per group of SQL functions, each run as a SELECT behind the trial check (the statement
 * runs directly, not through SqlSession.executeSql).
 */
public class FunctionGroupsTest {
    /**
     * Built once before any test runs, so state kept in the session, such as variables, lasts
     * across all tests.
     */
    private static SqlSession session;

    @BeforeClass
    public static void openSession() {
        Database db = new Database();
        db.name = "TESTDB";
        session = new SqlSession(db, new UserAccount("SA", "", "SYS"));
    }

    /**
     * Executes only the first split statement and, unlike the other tests' helpers, checks neither
     * the result type nor the row count.
     */
    private static RowSet query(String sql) throws Exception {
        SqlStatement st = new SqlStatement(SqlParser.split(sql)[0]);
        st.execute(session);
        return (RowSet) st.result;
    }

    /**
     * Reads column V of row 0, so the expression must yield at least one row.
     */
    private static Object value(String expr) throws Exception {
        return query("SELECT " + expr + " AS V").get(0).get("V");
    }

    /**
     * Parses the string form, so Long, Double and numeric-string cells compare alike.
     */
    private static double num(Object v) {
        return Double.parseDouble(String.valueOf(v));
    }

    @Test
    public void stringFunctions() throws Exception {
        assertEquals("007", value("LPAD('7',3,'0')"));
        assertEquals("hel", value("SUBSTR('hello',1,3)"));
        assertEquals("a-b-", value("REPLACE('aXbX','X','-')"));
        assertEquals("b", value("GETSEG('a,b,c',',',2)"));
        // A number passed to UPPER comes back as the string "5".
        assertEquals("5", value("UPPER(5)"));
        // row b of the cross table has no X cell: a null
        RowSet rs = query("SELECT UPPER(X) U, LOWER(X) L, LENGTH(X) N, ASCII(X) A FROM "
                + "CROSS(ROWSET(ROW('a','X','1'),ROW('b','Z','2')),'F2','F1','F3')");
        // Row 0 is the header, so row 2 is y value b; UPPER and LOWER give "" and LENGTH and ASCII
        // give 0 for its null.
        assertEquals("", rs.get(2).get("U"));
        assertEquals("", rs.get(2).get("L"));
        assertEquals(0L, rs.get(2).get("N"));
        assertEquals(0L, rs.get(2).get("A"));
    }

    @Test
    public void numberFunctions() throws Exception {
        // The result is a Long above Integer.MAX_VALUE (2147483647), so FLOOR must not narrow to
        // int.
        assertEquals(3000000000L, value("FLOOR(3000000000.5)"));
        assertEquals(3L, value("CEIL(2.1)"));
        assertEquals(2.57, (Double) value("ROUND(2.567,2)"), 1e-9);
        assertEquals(1L, value("MOD(7,3)"));
    }

    @Test
    public void dateFunctions() throws Exception {
        assertEquals(6L, value("MONTH('2010-06-03')"));
        assertEquals(12L, value("MONTH('2010-12-31')"));
        // 2024 is a leap year; with no arguments, MONTH_DAYS must match the current month's length
        // per Calendar.
        assertEquals(29L, value("MONTH_DAYS(2024,2)"));
        long days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(days, value("MONTH_DAYS()"));
        assertEquals(2010L, value("YEAR('2010-06-03')"));
    }

    @Test
    public void conversionFunctions() throws Exception {
        assertEquals("一万二千三百四十五", value("TO_CNUM('12345')"));
        assertEquals("一亿二千三百四十五万六千七百八十九", value("TO_CNUM('123456789')"));
        assertEquals("一亿", value("TO_CNUM('100000000')"));
        assertEquals("负一千二百三十四", value("TO_CNUM('-1234')"));
        // A negative number gets the 负 prefix in both TO_CNUM and TO_RMB.
        assertEquals("负壹仟贰佰叁拾肆元整", value("TO_RMB('-1234')"));
        assertEquals("壹万元整", value("TO_RMB('10000')"));
        // The zero jiao digit is still written out between yuan and fen.
        assertEquals("壹元零角伍分", value("TO_RMB('1.05')"));
        assertEquals("壹万贰仟叁佰肆拾伍", value("TO_CBNUM('12345')"));
        assertEquals(12L, value("TO_INT('12')"));
        assertEquals("FF", value("INT_TO_HEX(255)"));
    }

    @Test
    public void aggregateFunctions() throws Exception {
        // Over 1, 2, 6, 2: the count is 4, the sum 11, and AVG 11/4 truncates to the Long 2. MAX
        // compares the strings, STRSUM concatenates them to "1262", and the distinct count is 3.
        RowSet rs = query("SELECT COUNT(*) C, SUM(TO_INT(F1)) S, AVG(TO_INT(F1)) A, MAX(F1) M, "
                + "STRSUM(F1) T, COUNT(DISTINCT F1) D FROM SPLIT('1,2,6,2',',')");
        assertEquals(4L, rs.get(0).get("C"));
        assertEquals(11L, rs.get(0).get("S"));
        assertEquals(2L, rs.get(0).get("A"));
        assertEquals("6", rs.get(0).get("M"));
        assertEquals("1262", rs.get(0).get("T"));
        assertEquals(3L, rs.get(0).get("D"));
        // With no matching row, the aggregates still yield one row, with AVG and COUNT both 0.
        rs = query("SELECT AVG(TO_INT(F1)) A, COUNT(*) C FROM SPLIT('1,2',',') WHERE F1 = '9'");
        assertEquals(0L, rs.get(0).get("A"));
        assertEquals(0L, rs.get(0).get("C"));
    }

    @Test
    public void tableFunctionsAndCross() throws Exception {
        // SERIAL(1,3) fills column 0 with 1..3, so row 2 holds 3.
        assertEquals(3L, query("SELECT * FROM SERIAL(1,3)").getCellValue(2, 0));
        // a function as the first argument; totals on
        RowSet rs = query("SELECT * FROM CROSS(ROWSET(ROW('a','x','1'),ROW('a','y','2'),"
                + "ROW('b','x','3')),'F2','F1','F3','SUM',TRUE)");
        // The y values a and b give 2 data rows, plus the header and totals rows, which makes 4.
        // The x values x and y give 2 columns, plus the label and total columns, which makes 4
        // fields.
        assertEquals(4, rs.size());
        assertEquals(4, rs.fields.size());
        // header row: corner, the x labels, the total label
        assertEquals("F1\\F2", rs.getCellValue(0, 0));
        assertEquals("x", rs.getCellValue(0, 1));
        assertEquals("y", rs.getCellValue(0, 2));
        assertEquals("SUM", rs.getCellValue(0, 3));
        // Row a's total is 1 + 2 = 3.
        assertEquals(3.0, num(rs.getCellValue(1, 3)), 0);
        // the last data row keeps its row total
        assertEquals("b", rs.getCellValue(2, 0));
        assertEquals(3.0, num(rs.getCellValue(2, 3)), 0);
        // the totals row
        assertEquals("SUM", rs.getCellValue(3, 0));
        // The x column sums 1 + 3 = 4, the y column holds 2, and the grand total is 6.
        assertEquals(4.0, num(rs.getCellValue(3, 1)), 0);
        assertEquals(2.0, num(rs.getCellValue(3, 2)), 0);
        assertEquals(6.0, num(rs.getCellValue(3, 3)), 0);
        // 300 y values, past the cache window of the result: labels and totals stay in place
        rs = query("SELECT * FROM CROSS((SELECT F1 Y, 'x' X, '1' V FROM SERIAL(1,300,1,'y','')),"
                + "'X','Y','V','SUM',TRUE)");
        // 300 data rows plus the header and totals rows make 302; column 2 is the row total, 1 for
        // each y.
        assertEquals(302, rs.size());
        assertEquals("x", rs.getCellValue(0, 1));
        assertEquals(1.0, num(rs.getCellValue(150, 2)), 0);
        assertEquals("SUM", rs.getCellValue(301, 0));
        assertEquals(300.0, num(rs.getCellValue(301, 1)), 0);
        assertEquals(300.0, num(rs.getCellValue(301, 2)), 0);
        // numbers as y and x values; an empty y in the first row
        rs = query("SELECT * FROM CROSS((SELECT F1 Y, F1 X, '1' V FROM SERIAL(1,2)),'X','Y','V')");
        // Without totals, the two y values give header plus 2 rows, and the two x values give
        // label plus 2 columns.
        assertEquals(3, rs.size());
        assertEquals(3, rs.fields.size());
        assertEquals(2.0, num(rs.getCellValue(2, 0)), 0);
        // An empty y still forms its own row: the header, '' and 'a'.
        rs = query("SELECT * FROM CROSS(ROWSET(ROW('','x','1'),ROW('a','x','2')),'F2','F1','F3')");
        assertEquals(3, rs.size());
        // two start rows, the second a child of the first: each tree once, with its levels
        rs = query("SELECT * FROM NEST(ROWSET(ROW('1','0'),ROW('2','1'),ROW('3','0')),"
                + "'F2 = PRIOR.F1','F1 < ''3''')");
        // The connect condition links a row to the one whose F1 equals its F2; the start condition
        // F1 < '3' picks '1' and '2' as start rows, and column 2 holds the level.
        assertEquals(3, rs.size());
        assertEquals("2", rs.getCellValue(2, 0));
        assertEquals(1L, rs.getCellValue(2, 2));
    }

    @Test
    public void createSqlOfMissingObjects() throws Exception {
        // CREATE_SQL reads the catalog through executeSql, which the trial check refuses; here a
        // catalog that holds no such object
        FuncCreateSql f = new FuncCreateSql();
        // Overriding queryRowSet to return an empty RowSet makes every catalog lookup find
        // nothing.
        f.conn = new SqlSession(session.database, session.user) {
            public RowSet queryRowSet(String sql) {
                return new RowSet();
            }
        };
        HashMap p = new HashMap();
        p.put("name", "NONE");
        String[] types = {"TABLE", "VIEW", "PROCEDURE", "TRIGGER", "SEQUENCE"};
        for (int i = 0; i < types.length; i++) {
            p.put("type", types[i]);
            // A missing object of each type yields empty text rather than an error.
            assertEquals(types[i], "", f.calculate(p));
        }
    }

    @Test
    public void sessionVariables() throws Exception {
        // SETVAR returns the value it stores. GETVAR gives "" for an unset name and for a name set
        // without a value. USER() and DATABASE() echo the names given in openSession.
        assertEquals("hi", value("SETVAR('V1','hi')"));
        assertEquals("hi", value("GETVAR('V1')"));
        assertEquals("", value("GETVAR('UNSET_NAME')"));
        value("SETVAR('V2')");
        assertEquals("", value("GETVAR('V2')"));
        assertEquals("SA", value("USER()"));
        assertEquals("TESTDB", value("DATABASE()"));
    }

    @Test
    public void taskFunctions() throws Exception {
        // no period given: 0, the task runs once
        Object id = value("ADD_TASK('1')");
        // The first removal returns "true"; the second returns "false" because the id is gone.
        assertEquals("true", value("REMOVE_TASK('" + id + "')"));
        assertEquals("false", value("REMOVE_TASK('" + id + "')"));
    }

    @Test
    public void clobKeepsChineseText() throws Exception {
        File dir = Files.createTempDirectory("lob").toFile();
        // The static directory field is swapped by reflection so CLOB files land in the temp
        // directory; the finally block restores it and deletes file "7" and the directory.
        java.lang.reflect.Field f = LobStorage.class.getDeclaredField("directory");
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, dir.getPath());
        try {
            value("CLOB_APPEND('7','中文')");
            value("CLOB_APPEND('7','ab')");
            // Appends to the same id join in order, and the Chinese characters read back
            // unchanged.
            assertEquals("中文ab", value("CLOB_READ('7')"));
            assertEquals("文a", value("CLOB_READ('7',3,4)"));
        } finally {
            f.set(null, old);
            new File(dir, "7").delete();
            dir.delete();
        }
    }

    @Test
    public void conditionalFunctions() throws Exception {
        // CASE takes condition-text and value pairs with a trailing default; DECODE compares its
        // first argument against key and value pairs, then falls back to the last argument.
        assertEquals("b", value("CASE('1=2','a','3>2','b','c')"));
        assertEquals("c", value("CASE('1=2','a','c')"));
        assertEquals("two", value("DECODE('2','1','one','2','two','other')"));
        assertEquals("other", value("DECODE('5','1','one','other')"));
        assertEquals("z", value("NVL(NULL,'z')"));
        assertEquals("y", value("NVL('y','z')"));
    }

    @Test
    public void insertAndDeleteSqlWriteNumbers() throws Exception {
        // INSERT_SQL and DELETE_SQL read the table through executeSql, which the trial check
        // refuses, so their text builder runs on a row set here.
        RowSet rs = new RowSet();
        // A hand-built one-row set. Both builders quote the BIGINT 5 as '5', and DELETE joins
        // every column with AND.
        rs.fields.add(new Field("ID", java.sql.Types.BIGINT));
        rs.fields.add(new Field("NAME", java.sql.Types.VARCHAR));
        rs.add().set("ID", Long.valueOf(5));
        rs.get(0).set("NAME", "a");
        assertEquals("insert into S.T (ID, NAME) values ('5', 'a');\n",
                new FuncInsertSql().toSql(rs, "S.T"));
        assertEquals("delete from S.T where ID = '5' AND NAME = 'a';\n",
                new FuncDeleteSql().toSql(rs, "S.T"));
    }
}
