/*
 * Implements ROWNO: returns the rowno of the current data, read from a row set when dataStyle is 2
 * and from a single Row otherwise.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.HashMap;

/**
 * ROWNO函数
 */
public class FuncRowno extends Function {
    public Object calculate(HashMap vars) throws AppException {

        resDataType = Types.BIGINT;

        if (this.dataStyle == 2) {
            return new Long(((RowSet) data).rowno);
        } else {
            return new Long(((Row) data).rowno);
        }

    }
}
