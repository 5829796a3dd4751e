package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.sql.Database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * File-backed schema in BIN mode.
 */
public class BinSource extends FileDbSource {
    /**
     * fileName is passed to FileDbSource as the schema's folder path.
     */
    public BinSource(String schemaName, String fileName) {
        super(schemaName, fileName);
        // Set after super, so it replaces any mode the parent constructors leave.
        mode = "BIN";
    }

    /**
     * The registry must be an AppDatabase; the table name is set again to the given name, and the
     * data set is registered with an empty map.
     */
    public void defineTable(Database registry, String tableName, ArrayList fields) throws AppException {
        BinDataSet table = new BinDataSet(tableName, this, fields);
        table.tableName = tableName;
        ((AppDatabase) registry).addBinDataSet(tableName, schemaName, fields, new HashMap());
    }
}
