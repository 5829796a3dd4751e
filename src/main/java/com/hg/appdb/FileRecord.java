/*
 * Moves name-and-path records between RowSet rows and FileRecord beans. toBeanList builds one bean
 * per row from the row's data map, and toRowSet declares F_NAME and F_PATH as VARCHAR columns and
 * adds one row per bean from toMap.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FileRecord {
    public String name = "";
    public String path = "";

    public FileRecord() {
    }

    /**
     * Keys missing from the map leave the field null instead of the empty-string default.
     */
    public FileRecord(HashMap map) {
        this.name = (String) map.get("F_NAME");
        this.path = (String) map.get("F_PATH");
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_NAME", name);
        map.put("F_PATH", path);
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        FileRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new FileRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * An empty list gives a RowSet with both columns and no rows.
     */
    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        FileRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_PATH", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (FileRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
