package com.hg.core;

import java.util.Date;

/**
 * Converts expression values (Long, Double, String, Date, Boolean or null) to numbers and text.
 * It carries the conversion logic that NumberUtils, ValueConverter and com.hg.util.Convert hand
 * on to.
 * null and blank text count as 0; text that is no number throws NumberFormatException.
 */
public class Convert {
    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = number(value);
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Fallback for text such as "2.9" or "1e3": the double is truncated toward zero, so
            // "2.9" gives 2.
            return (long) Double.parseDouble(text);
        }
    }

    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Double.parseDouble also accepts "NaN" and "Infinity".
        return Double.parseDouble(number(value));
    }

    /**
     * Strict: a fraction, in a number or in text, throws NumberFormatException.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Example: 3.0 passes as 3, while 3.5 throws.
            if (d != Math.rint(d)) {
                throw new NumberFormatException("not an integer: " + value);
            }
            // Outside the int range, the result follows the Number's own intValue narrowing.
            return ((Number) value).intValue();
        }
        // Text may carry no fraction: "3.0" throws here, unlike in toLong.
        return Integer.parseInt(number(value));
    }

    /**
     * null gives "", a Date its DateUtils date-time text, anything else toString().
     */
    public static String toStr(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return DateUtils.formatDateTime((Date) value);
        }
        return value.toString();
    }

    // the text of a non-Number value: Boolean 1/0, Date its millis, blank "0"
    private static String number(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        String text = toStr(value).trim();
        return text.length() == 0 ? "0" : text;
    }
}
