package com.hg.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class IntRecordListTest {
    private static void check(IntRecordList list, ArrayList model) throws Exception {
        assertEquals(model.size(), list.size());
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
        Random r = new Random(7);
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3000; i++) {
                list.appendInt(i);
                model.add(new Integer(i));
            }
            for (int k = 0; k < 3000; k++) {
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
        for (int i = 0; i < 1500; i++) {
            list.appendInt(i * 2);
            model.add(new Integer(i * 2));
        }
        copy.appendList(list);
        check(copy, model);
        list.clear();
        copy.clear();
    }
}
