/*
 * Converts records of F_NAME and F_PATH between RowSet rows and PathRecord beans. The map
 * constructor and toMap are inverses over these two keys, and toBeanList and toRowSet apply them
 * once per row or per bean.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class PathRecord {
    public String name = "";
    public String path = "";

    public PathRecord() {
    }

    /**
     * A map without F_NAME or F_PATH leaves that field null rather than the empty-string default.
     */
    public PathRecord(HashMap map) {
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
        PathRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new PathRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    /**
     * An empty list gives a two-column RowSet with no rows; a non-PathRecord element throws
     * ClassCastException.
     */
    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        PathRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_PATH", Types.VARCHAR));
        RowSet rowSet = new RowSet(fields);
        for (int i = 0; i < beanList.size(); i++) {
            bean = (PathRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
