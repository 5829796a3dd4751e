package com.hg.core;

/**
 * Truth test also used for the BOOLEAN conversion in ValueConverter.
 */
public class Converter {
    /**
     * Boolean as it is; a Number is true when not 0; text true/1/y/yes/t (any case) is true.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // NaN is not equal to 0, so a NaN Number counts as true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim().toLowerCase();
        return text.equals("true") || text.equals("1") || text.equals("y") || text.equals("yes")
                || text.equals("t");
    }
}
