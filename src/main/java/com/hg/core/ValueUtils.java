package com.hg.core;

import com.hg.db.RowSet;

import java.util.Date;

public class ValueUtils {
    public static int toInt(String text) {
        // Surrounding whitespace is dropped before parsing, so " 42 " gives 42; null text or a
        // non-integer throws.
        return Integer.parseInt(text.trim());
    }

    /**
     * A RowSet is copied row by row and a Date cloned; immutable values are returned as they are.
     */
    public static Object copyValue(Object value) throws AppException {
        if (value instanceof RowSet) {
            RowSet copy = new RowSet(((RowSet) value).fields);
            copy.addAll((RowSet) value);
            return copy;
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        return value;
    }
}
