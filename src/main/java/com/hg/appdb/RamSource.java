/*
 * Defines tables of a schema in RAM mode by registering them as RAM data sets.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.Schema;
import com.hg.sql.Database;

import java.util.ArrayList;

public class RamSource extends Schema {


    public RamSource(String schemaName) {
        this.schemaName = schemaName;
        mode = "RAM";
    }

    /**
     * The registry is cast to AppDatabase, so any other Database type throws ClassCastException.
     */
    public void defineTable(Database registry, String tableName, ArrayList fields) throws AppException {
        new MemoryTable(tableName, this, fields);
        
        ((AppDatabase) registry).addRamDataSet(tableName, schemaName, fields);
    }
}
