package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.Schema;
import com.hg.sql.Database;

import java.util.ArrayList;

/**
 * Schema kept in memory.
 */
public class RamTable extends Schema {


    public RamTable(String schemaName) {
        this.schemaName = schemaName;
        mode = "RAM";
    }

    /**
     * The constructed table is not kept here; the registry must be an AppDatabase.
     */
    public void defineTable(Database registry, String className, ArrayList fields) throws AppException {
        new MemoryTable(className, this, fields);
        
        ((AppDatabase) registry).addRamDataSet(className, schemaName, fields);
    }
}
