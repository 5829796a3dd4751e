/*
 * Returns the connection's current user name as VARCHAR, or null when no user is set, and takes no
 * arguments.
 */
package com.hg.sql.func;

import com.hg.core.AppException;

import java.sql.Types;
import java.util.HashMap;

public class FuncUser extends Function {

    public FuncUser() {
        maxParam = 0;
    }

    protected Object calculate(HashMap params) throws AppException {
        resDataType = Types.VARCHAR;
        return conn.user == null ? null : conn.user.name;    
    }

}
