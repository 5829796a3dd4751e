/*
 * Moves single-column F_NAME records between RowSet rows and NameRecord beans. toBeanList reads
 * each row's data map through the map constructor, and toRowSet writes each bean back through
 * toMap into a one-column VARCHAR RowSet.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class NameRecord {
    public String name = "";

    public NameRecord() {
    }

    /**
     * Without an F_NAME key the name becomes null, not the empty default.
     */
    public NameRecord(HashMap map) {
        this.name = (String) map.get("F_NAME");
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_NAME", name);
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        NameRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new NameRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * Rows are added in list order; an element that is not a NameRecord throws ClassCastException.
     */
    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        NameRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_NAME", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (NameRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
