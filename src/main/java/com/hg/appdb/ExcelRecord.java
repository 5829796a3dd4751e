/*
 * Moves records of a file, a sheet index and a starting row and column, plus F_DS_NAME and F_NAME,
 * between RowSet rows and ExcelRecord beans. The map constructor parses the three numbers from
 * strings, and toMap writes them back as decimal strings. toBeanList and toRowSet apply these
 * conversions per row and per bean.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class ExcelRecord {
    public String dsName = "";
    public String name = "";
    public String file = "";
    public int sheetIndex = 0;
    public int beginRow = 0;
    public int beginColumn = 0;

    public ExcelRecord() {
    }

    public ExcelRecord(HashMap map) {
        this.dsName = (String) map.get("F_DS_NAME");
        this.file = (String) map.get("F_FILE");
        this.name = (String) map.get("F_NAME");
        // All three numeric keys must be present and hold decimal text; otherwise Integer.parseInt
        // throws NumberFormatException, e.g. a null F_SHEET_INDEX fails before beginRow is read.
        this.sheetIndex = Integer.parseInt((String) map.get("F_SHEET_INDEX"));
        this.beginRow = Integer.parseInt((String) map.get("F_BEGIN_ROW"));
        this.beginColumn = Integer.parseInt((String) map.get("F_BEGIN_COLUMN"));
    }

    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put("F_DS_NAME", dsName);
        map.put("F_FILE", file);
        map.put("F_NAME", name);
        // The counters go in as strings, e.g. sheetIndex 2 becomes "2", so the map constructor can
        // parse them back unchanged.
        map.put("F_SHEET_INDEX", String.valueOf(sheetIndex));
        map.put("F_BEGIN_ROW", String.valueOf(beginRow));
        map.put("F_BEGIN_COLUMN", String.valueOf(beginColumn));
        return map;
    }

    public static ArrayList toBeanList(RowSet rowSet) throws AppException {
        ArrayList beanList = new ArrayList();
        ExcelRecord bean;
        for (int i = 0; i < rowSet.size(); i++) {
            bean = new ExcelRecord(rowSet.get(i).data);
            beanList.add(bean);
        }
        return beanList;
    }

    public static RowSet toRowSet(ArrayList beanList) throws AppException {
        ExcelRecord bean;
        ArrayList fields = new ArrayList();
        fields.add(new Field("F_DS_NAME", Types.VARCHAR));
        fields.add(new Field("F_FILE", Types.VARCHAR));
        fields.add(new Field("F_NAME", Types.VARCHAR));
        fields.add(new Field("F_SHEET_INDEX", Types.INTEGER));
        fields.add(new Field("F_BEGIN_ROW", Types.INTEGER));
        fields.add(new Field("F_BEGIN_COLUMN", Types.INTEGER));
        RowSet rowSet = new RowSet(fields);
        // Each bean becomes one new Row in list order; an element that is not an ExcelRecord
        // throws ClassCastException.
        for (int i = 0; i < beanList.size(); i++) {
            bean = (ExcelRecord) beanList.get(i);
            rowSet.add(new Row(bean.toMap()));
        }
        return rowSet;
    }
}
