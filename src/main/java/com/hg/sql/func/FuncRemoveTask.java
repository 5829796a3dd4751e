/*
 * Implements REMOVE_TASK: asks the connection to remove the task with the given id and reports the
 * outcome.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数REMOVE_TASK(taskid)
 */
public class FuncRemoveTask extends Function {

    public FuncRemoveTask() {
        minParam = 1;
        maxParam = 1;
        defParams.add(new NamedField("taskId", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        String taskId = ParamUtils.get(vars, "taskId", "");

        boolean ret = conn.removeTask(taskId);

        // The boolean outcome is returned as the string true or false.
        return String.valueOf(ret);
    }

}
