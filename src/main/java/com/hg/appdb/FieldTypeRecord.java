/*
 * Moves records of a name, a set name and a java.sql.Types code between RowSet rows and
 * FieldTypeRecord beans. toBeanList builds one bean per row from its data map, and toRowSet builds
 * one row per bean from toMap.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FieldTypeRecord {
    public String name = "";
    public String setName = "";
    public int type = Types.VARCHAR;

    public FieldTypeRecord() {
    }

    public FieldTypeRecord(HashMap map) {
        this.name = (String) map.get("F_NAME");
        this.setName = (String) map.get("F_SET_NAME");
        // F_TYPE is read back from text, so it must hold a decimal string such as "4" for
        // Types.INTEGER; a null or non-numeric value throws NumberFormatException.
        this.type = Integer.parseInt((String) map.get("F_TYPE"));
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_NAME", name);
        map.put("F_SET_NAME", setName);
        map.put("F_TYPE", String.valueOf(type));
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        FieldTypeRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new FieldTypeRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        FieldTypeRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_SET_NAME", Types.VARCHAR));
        // toMap stores the code as text, so this column is declared VARCHAR rather than INTEGER.
        fields.add(new Field("F_TYPE", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (FieldTypeRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
