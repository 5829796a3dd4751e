package com.hg.core;

import java.sql.Types;

/**
 * Typed values of RowSet cells and their text in files. The as* methods never throw: a value that
 * is no number counts as 0.
 */
public class ValueConverter {
    /**
     * Text to the class RowSet keeps for the type: BOOLEAN Boolean, SMALLINT Short, INTEGER
     * Integer, BIGINT Long, FLOAT Float, DOUBLE Double, DATE java.util.Date (DateUtils date-time
     * or date pattern), any other type the text itself. Blank text gives 0 (false for BOOLEAN,
     * null for DATE); other text that does not fit the type throws.
     */
    public static Object convert(String text, int sqlType) throws AppException {
        // Only the trimmed text is parsed; the default branch returns the original, untrimmed
        // text.
        String s = text == null ? "" : text.trim();
        try {
            switch (sqlType) {
                case Types.BOOLEAN:
                    return Boolean.valueOf(Converter.toBoolean(s));
                case Types.SMALLINT:
                    // Narrowed by cast: "70000" as SMALLINT gives 4464 with no error, and "2.9"
                    // gives 2.
                    return Short.valueOf((short) Convert.toLong(s));
                case Types.INTEGER:
                    return Integer.valueOf((int) Convert.toLong(s));
                case Types.BIGINT:
                    return Long.valueOf(Convert.toLong(s));
                case Types.FLOAT:
                    return Float.valueOf((float) Convert.toDouble(s));
                case Types.DOUBLE:
                    return Double.valueOf(Convert.toDouble(s));
                case Types.DATE:
                    if (s.length() == 0) {
                        return null;
                    }
                    try {
                        return DateUtils.parseDateTime(s);
                    } catch (AppException e) {
                        // Date-time is tried first; if the date pattern also fails, its
                        // AppException is the one thrown.
                        return DateUtils.parseDate(s);
                    }
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            // Example: "abc" throws this for INTEGER, but gives false for BOOLEAN.
            throw new AppException("值" + text + "与字段类型不符");
        }
    }

    public static double asDouble(Object value) {
        try {
            return Convert.toDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long asLong(Object value) {
        try {
            return Convert.toLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
