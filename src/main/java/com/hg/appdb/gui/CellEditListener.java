/*
 * A RowCellListener whose updateCell does nothing; TableEditor subclasses it anonymously to run
 * column renames.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;

public class CellEditListener implements RowCellListener {

    /**
     * 子类实现 
     */
    public void updateCell(Row record, Field col, Object value) throws AppException {
        
    }

}
