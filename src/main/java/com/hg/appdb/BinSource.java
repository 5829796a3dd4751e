package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.StatementRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * File-backed schema in BIN mode.
 */
public class BinSource extends FileDbSource {
    public BinSource(String schemaName, String fileName) {
        super(schemaName, fileName);
        mode = "BIN";
    }

    /**
     * The registry must be an AppDatabase; the table name is set to the class name, and the data
     * set is registered with an empty map.
     */
    public void defineTable(StatementRegistry registry, String className, ArrayList fields) throws AppException {
        BinDataSet dataSetIO = new BinDataSet(className, this, fields);
        dataSetIO.tableName = className;
        ((AppDatabase) registry).addBinDataSet(className, schemaName, fields, new HashMap());
    }
}
