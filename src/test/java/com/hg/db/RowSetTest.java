/*
 * Compares RowSet with plain ArrayList models. The tests cover random edits, inserts and removes
 * past the cache window, and typed columns given text or null once the set spills. They also cover
 * saving to a file and reopening it, and Row's typed getters. AppConfig is loaded once before any
 * test runs.
 */
package com.hg.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hg.core.AppConfig;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RowSetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void load() throws Exception {
        AppConfig.load();
    }

    private static ArrayList fields(String[] names, int[] types) {
        ArrayList fields = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            fields.add(new Field(names[i], types[i]));
        }
        return fields;
    }

    /**
     * The value starts with the prefix, so each row or step is told apart. One call in twenty,
     * when nextInt(20) == 0, adds 5000 letters instead of 0 to 79.
     */
    private static String text(Random r, String prefix) {
        // now and then longer than a block
        int len = r.nextInt(20) == 0 ? 5000 : r.nextInt(80);
        StringBuffer s = new StringBuffer(prefix);
        for (int i = 0; i < len; i++) {
            s.append((char) ('a' + r.nextInt(26)));
        }
        return s.toString();
    }

    /**
     * Edits, inserts (also at 0 with the window elsewhere) and removes far past the cache window
     * read back in the order of a plain list doing the same.
     */
    @Test
    public void editsInsertsAndRemovesReadBackInOrder() throws Exception {
        // Four fixed seeds make runs repeatable, and each message names the seed and step.
        for (int seed = 1; seed <= 4; seed++) {
            Random r = new Random(seed);
            RowSet rs = new RowSet(fields(new String[] {"ID", "S"},
                    new int[] {Types.INTEGER, Types.VARCHAR}));
            ArrayList model = new ArrayList();
            for (int i = 0; i < 1000; i++) {
                String s = text(r, "r" + i);
                Row row = rs.add();
                row.set("ID", new Integer(i));
                row.set("S", s);
                model.add(s);
            }
            // Each of 2500 steps picks edit, insert, remove or a compared read with equal odds. n
            // is read before the step, so an insert index may equal n, which is an append.
            for (int k = 0; k < 2500; k++) {
                int op = r.nextInt(4);
                int n = model.size();
                if (op == 0) {
                    int i = r.nextInt(n);
                    String s = text(r, "e" + k);
                    rs.get(i).set("S", s);
                    model.set(i, s);
                } else if (op == 1) {
                    // One insert in ten goes to index 0. The rest fall anywhere in 0..n inclusive.
                    int i = r.nextInt(10) == 0 ? 0 : r.nextInt(n + 1);
                    rs.get(r.nextInt(n)); // move the window away
                    // The row is built from a bare map and inserted whole, a different path from
                    // add() followed by set().
                    Row row = new Row(new java.util.HashMap());
                    row.data.put("ID", new Integer(-k));
                    row.data.put("S", "i" + k);
                    rs.add(i, row);
                    model.add(i, "i" + k);
                } else if (op == 2) {
                    int i = r.nextInt(n);
                    rs.remove(i);
                    model.remove(i);
                } else {
                    int i = r.nextInt(n);
                    assertEquals("seed " + seed + " op " + k, model.get(i), rs.get(i).get("S"));
                }
            }
            // A full ordered pass at the end catches rows that inserts or removes shifted or lost
            // where spot reads missed them.
            assertEquals(model.size(), rs.size());
            for (int i = 0; i < model.size(); i++) {
                assertEquals("seed " + seed + " row " + i, model.get(i), rs.get(i).getString("S"));
            }
            rs.clear();
        }
    }

    /**
     * Typed columns given text or null are stored converted once the set spills.
     */
    @Test
    public void typedColumnsTakeTextAndNull() throws Exception {
        // L and S are never set, so they show what an unset column reads as after spilling: Long 0
        // and "".
        RowSet rs = new RowSet(fields(new String[] {"I", "L", "D", "B", "T", "S"},
                new int[] {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.BOOLEAN, Types.DATE,
                        Types.VARCHAR}));
        for (int i = 0; i < 300; i++) {
            Row row = rs.add();
            row.set("I", String.valueOf(i));
            row.set("D", i % 2 == 0 ? "1.5" : null);
            row.set("B", "true");
            row.set("T", i % 2 == 0 ? "2006-01-02 03:04:05" : null);
        }
        // Reading row 299 moves the window to the end, so row 10 is read back from the spilled,
        // converted form.
        rs.get(299);
        Row row = rs.get(10);
        assertEquals(new Integer(10), row.get("I"));
        assertEquals(new Long(0), row.get("L"));
        assertEquals(new Double(1.5), row.get("D"));
        assertEquals(Boolean.TRUE, row.get("B"));
        assertEquals(com.hg.core.DateUtils.parseDateTime("2006-01-02 03:04:05"), row.get("T"));
        assertEquals("", row.get("S"));
        row = rs.get(11);
        // Row 11 stored null in D and T: the double column reads 0.0, while the date column stays
        // null.
        assertEquals(new Double(0), row.get("D"));
        assertNull(row.get("T"));
        rs.clear();
    }

    /**
     * Saving twice with edits between and no reload, on a fresh set and with a window loaded in
     * the middle, keeps each row once with its last value.
     */
    @Test
    public void savedTwiceReopensWithLastEdits() throws Exception {
        String path = tmp.newFolder().getPath() + "/t";
        ArrayList f = fields(new String[] {"S"}, new int[] {Types.VARCHAR});
        String pad = "0123456789012345678901234567890123456789"; // the window spans blocks
        // With n = 10 the set is edited at row 3. With n = 250 the get at row 150 loads a window
        // in the middle before each save.
        for (int n : new int[] {10, 250}) {
            RowSet rs = new RowSet(f, path + n);
            for (int i = 0; i < n; i++) {
                rs.add().set("S", "r" + i + pad);
            }
            int at = n == 10 ? 3 : 150;
            // Two edit-and-save rounds run with no reload. The reopened set must hold row at once,
            // with e1, and every other row unchanged.
            for (int k = 0; k < 2; k++) {
                rs.get(at).set("S", "e" + k);
                rs.writeRowSet();
            }
            rs = new RowSet(f, path + n);
            assertEquals(n, rs.size());
            for (int i = 0; i < n; i++) {
                assertEquals(i == at ? "e1" : "r" + i + pad, rs.get(i).getString("S"));
            }
        }
    }

    @Test
    public void typedGettersOfRow() {
        // getInt truncates the Double 2.9 to 2 and getLong widens a Short. Text is not trimmed for
        // getInt, so " 12" falls back to -1 like "abc".
        Row row = new Row();
        row.set("I", new Integer(7));
        row.set("S", new Short((short) 3));
        row.set("D", new Double(2.9));
        row.set("L", new Long(1L << 40));
        row.set("T", " 12");
        row.set("X", "abc");
        row.set("A.N", "5");
        row.set("DT", new Date(0));
        assertEquals(7, row.getInt("I"));
        assertEquals(3L, row.getLong("S"));
        assertEquals(2, row.getInt("D", -1));
        assertEquals(1L << 40, row.getLong("L"));
        assertEquals(-1, row.getInt("T", -1));
        assertEquals(-1, row.getInt("X", -1));
        // The key stored as A.N is found by its bare name N.
        assertEquals(5, row.getInt("N"));
        assertEquals(9, row.getInt("MISSING", 9));
        assertEquals("7", row.getString("I"));
        assertEquals(com.hg.core.DateUtils.formatDateTime(new Date(0)), row.getString("DT"));
        assertEquals("d", row.getString("MISSING", "d"));
    }
}
