/*
 * Wraps a stored procedure as a SQL function, taking its parameter list, parameter count and
 * result type from the procedure when constructed.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.StoredProcedure;

import java.util.HashMap;

/**
 * 自定义函数
 */
public class FuncProcedure extends Function {

    public StoredProcedure proc;

    public FuncProcedure(StoredProcedure _proc) {
        this.proc = _proc;
        //设置参数列表和返回值类型
        this.maxParam = proc.getParams().size();
        this.defParams = proc.getParams();
        this.resDataType = proc.getType();
    }

    protected Object calculate(HashMap vars) throws AppException {
        // Evaluation is handed entirely to the procedure, with this function's connection and
        // arguments.
        return proc.eval(this.conn, vars);
    }

}
