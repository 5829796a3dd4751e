/*
 * Returns the name of the database the session belongs to, as VARCHAR; no arguments are allowed.
 */
package com.hg.sql.func;

import com.hg.core.AppException;

import java.sql.Types;
import java.util.HashMap;

/**
 * 获取当前数据库名称
 */
public class FuncDatabase extends Function {
    public FuncDatabase() {
        maxParam = 0;
    }

    protected Object calculate(HashMap paramMap) throws AppException {
        this.resDataType = Types.VARCHAR;
        return this.conn.database.name;
    }
}
