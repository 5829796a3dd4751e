/*
 * Moves records holding F_DS_NAME, F_NAME, F_SET_NAME and a java.sql.Types code between RowSet
 * rows and ColumnRecord beans. toBeanList builds each bean from a row's data map, and toRowSet
 * writes each bean back through toMap.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class ColumnRecord {
    public String dsName = "";
    public String name = "";
    public String setName = "";
    public int type = Types.VARCHAR;

    public ColumnRecord() {
    }

    public ColumnRecord(HashMap map) {
        this.dsName = (String) map.get("F_DS_NAME");
        this.name = (String) map.get("F_NAME");
        this.setName = (String) map.get("F_SET_NAME");
        // F_TYPE must hold a decimal string; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException, which escapes this constructor and toBeanList.
        this.type = Integer.parseInt((String) map.get("F_TYPE"));
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_DS_NAME", dsName);
        map.put("F_NAME", name);
        map.put("F_SET_NAME", setName);
        // The type code is stored as text, e.g. Types.VARCHAR (12) becomes "12". This matches the
        // VARCHAR column that toRowSet declares and the parse in the map constructor.
        map.put("F_TYPE", String.valueOf(type));
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        ColumnRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new ColumnRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        ColumnRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_DS_NAME", Types.VARCHAR));
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_SET_NAME", Types.VARCHAR));
        fields.add(new Field("F_TYPE", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (ColumnRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
