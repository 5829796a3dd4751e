package com.hg.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class IntRecordListTest {
    private static void check(IntRecordList list, ArrayList model) throws Exception {
        assertEquals(model.size(), list.size());
        // Sizes first, then every value in order.
        for (int i = 0; i < model.size(); i++) {
            assertEquals("at " + i, ((Integer) model.get(i)).intValue(), list.getInt(i));
        }
    }

    /**
     * setInt and removeAt far past the 1000-value window survive the window moving, and the list
     * fills again past its window after clear().
     */
    @Test
    public void setRemoveAndClearPastWindow() throws Exception {
        IntRecordList list = new IntRecordList();
        ArrayList model = new ArrayList();
        // A fixed seed makes a failing run repeat.
        Random r = new Random(7);
        // The second round shows the list fills again after clear().
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3000; i++) {
                list.appendInt(i);
                model.add(new Integer(i));
            }
            for (int k = 0; k < 3000; k++) {
                // Indexes come from the current size, which shrinks with each remove.
                int i = r.nextInt(model.size());
                if (r.nextBoolean()) {
                    list.setInt(i, -k);
                    model.set(i, new Integer(-k));
                } else {
                    list.removeAt(i);
                    model.remove(i);
                }
            }
            check(list, model);
            list.clear();
            model.clear();
        }
        IntRecordList copy = new IntRecordList();
        // 1500 values run past the 1000-value window before appendList copies them.
        for (int i = 0; i < 1500; i++) {
            list.appendInt(i * 2);
            model.add(new Integer(i * 2));
        }
        copy.appendList(list);
        check(copy, model);
        list.clear();
        copy.clear();
    }

    /**
     * A string longer than a block after a window that fills one block, an edit flushed while
     * that string's start trails the window, and an insert at 0 with the window further on.
     */
    @Test
    public void longStringsAndInsertAtZero() throws Exception {
        TempRecordList list = new TempRecordList();
        ArrayList model = new ArrayList();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 5000; i++) {
            s.append((char) ('a' + i % 26));
        }
        for (int i = 0; i < 1200; i++) {
            // Rows 0 to 999 are empty. Row 1000 holds 5000 characters and rows after it are short.
            String v = i < 1000 ? "" : i == 1000 ? s.toString() : "v" + i;
            list.append(v);
            model.add(v);
        }
        // get(0) puts the window at the start for the edit. get(1100) then moves it on, so the
        // insert at 0 happens with the window elsewhere.
        list.get(0);
        list.set(5, "x");
        model.set(5, "x");
        list.get(1100);
        list.insert(0, "first");
        model.add(0, "first");
        assertEquals(model.size(), list.size());
        // Read from the end, so each get moves the window backward.
        for (int i = model.size() - 1; i >= 0; i--) {
            assertEquals("at " + i, model.get(i), list.get(i));
        }
        list.clear();
    }
}
