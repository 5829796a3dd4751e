/*
 * Holds a group's row positions, its shared key and a done flag.
 */
package com.hg.sql;

import com.hg.db.IntRecordList;

public class RowGroup{

    public boolean done = false;
    public Object key;
    public IntRecordList rowIds;
    
    public RowGroup(){
        rowIds = new IntRecordList();
    }
}
