package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.Database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * File-backed schema in BIN mode.
 */
public class BinTable extends FileDbSource {
    public BinTable(String schemaName, String fileName) {
        super(schemaName, fileName);
        mode = "BIN";
    }

    /**
     * The registry must be an AppDatabase; the table name is set to the class name, and the data
     * set is registered with an empty map.
     */
    public void defineTable(Database registry, String className, ArrayList fields) throws AppException {
        MemTable dataSetIO = new MemTable(className, this, fields);
        dataSetIO.tableName = className;
        ((AppDatabase) registry).addBinDataSet(className, schemaName, fields, new HashMap());
    }
}
