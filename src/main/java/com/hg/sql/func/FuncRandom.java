/*
 * Implements RANDOM: returns a pseudo-random integer as a Long, bounded when a positive maximum is
 * given.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;
import java.util.Random;

/**
 * 函数RANDOM([max]),返回0到max之间的一个随机整数，如果max没有指定，则返回任意整数
 */
public class FuncRandom extends Function {

    /**
     * One generator is shared by all instances of the function.
     */
    private static Random random = new Random();

    public FuncRandom() {
        maxParam = 1;
        defParams.add(new NamedField("maxVal", Types.BIGINT));
    }

    public Object calculate(HashMap vars) throws AppException {

        int max = ParamUtils.get(vars, "maxVal", -1);

        int ret = Math.abs(random.nextInt());
        // The remainder by max + 1 makes max itself reachable, so RANDOM(10) yields 0 to 10; a
        // missing or non-positive max leaves the value unbounded.
        if (max > 0) ret = ret % (max + 1);

        resDataType = Types.BIGINT;

        return new Long(ret);
    }

}
