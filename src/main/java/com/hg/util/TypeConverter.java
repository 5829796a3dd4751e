package com.hg.util;

import com.hg.core.AppException;
import com.hg.core.ValueConverter;

public class TypeConverter {
    /**
     * Same as com.hg.core.ValueConverter.convert.
     */
    public static Object convert(String text, int sqlType) throws AppException {
        return ValueConverter.convert(text, sqlType);
    }
}
