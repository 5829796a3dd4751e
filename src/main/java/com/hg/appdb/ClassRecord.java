/*
 * Converts rows with the four string columns F_DS_NAME, F_NAME, F_SET_NAME and F_CLASS_NAME to and
 * from ClassRecord beans. toBeanList builds one bean per row from the row's data map. toRowSet
 * declares all four columns as VARCHAR and adds one row per bean from toMap, so each conversion
 * reverses the other over these keys.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassRecord {
    public String name = "";
    public String dsName = "";
    public String setName = "";
    public String className = "";

    public ClassRecord() {
    }

    /**
     * A key absent from the map leaves its field null rather than the empty-string default, since
     * HashMap.get returns null.
     */
    public ClassRecord(HashMap map) {
        this.dsName = (String) map.get("F_DS_NAME");
        this.name = (String) map.get("F_NAME");
        this.setName = (String) map.get("F_SET_NAME");
        this.className = (String) map.get("F_CLASS_NAME");
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_DS_NAME", dsName);
        map.put("F_NAME", name);
        map.put("F_SET_NAME", setName);
        map.put("F_CLASS_NAME", className);
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        ClassRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new ClassRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * An empty list yields a RowSet with the four columns and no rows; an element that is not a
     * ClassRecord throws ClassCastException.
     */
    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        ClassRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_DS_NAME", Types.VARCHAR));
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_SET_NAME", Types.VARCHAR));
        fields.add(new Field("F_CLASS_NAME", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (ClassRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
