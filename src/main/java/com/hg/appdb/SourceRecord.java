/*
 * Moves records of F_DS_NAME and F_NAME between RowSet rows and SourceRecord beans. toBeanList
 * builds one bean per row from its data map, and toRowSet declares both keys as VARCHAR columns
 * and adds one row per bean from toMap.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class SourceRecord {
    public String dsName = "";
    public String name = "";

    public SourceRecord() {
    }

    /**
     * A key absent from the map leaves its field null rather than the empty-string default.
     */
    public SourceRecord(HashMap map) {
        this.dsName = (String) map.get("F_DS_NAME");
        this.name = (String) map.get("F_NAME");
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_DS_NAME", dsName);
        map.put("F_NAME", name);
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        SourceRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new SourceRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * An empty list gives a two-column RowSet with no rows; non-SourceRecord elements throw
     * ClassCastException.
     */
    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        SourceRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_DS_NAME", Types.VARCHAR));
        fields.add(new Field("F_NAME", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (SourceRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
