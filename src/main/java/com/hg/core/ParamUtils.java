package com.hg.core;

import java.util.Date;
import java.util.HashMap;

/**
 * Typed getters on the argument map of a SQL function. A missing key or a null value gives the
 * default; so does text that is no number for the int and double getters. A Number is narrowed,
 * text is trimmed and parsed, and for a String any other value gives its Convert.toStr text.
 */
public class ParamUtils {
    public static String get(HashMap map, String key, String def) {
        Object value = map.get(key);
        return value == null ? def : Convert.toStr(value);
    }

    public static int get(HashMap map, String key, int def) {
        return com.hg.util.Convert.toInt(map.get(key), def);
    }

    public static double get(HashMap map, String key, double def) {
        Object value = map.get(key);
        try {
            // Example: "abc" gives def, but "" gives 0.0 because blank text counts as 0.
            return value == null ? def : Convert.toDouble(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Object get(HashMap map, String key, Object def) {
        Object value = map.get(key);
        // Returned as stored, with no conversion.
        return value == null ? def : value;
    }

    /**
     * A Date as it is; text in the DateUtils date-time or date pattern; anything else the default.
     */
    public static Date getParam(HashMap map, String key, Date def) {
        Object value = map.get(key);
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String) {
            try {
                // Goes through ValueConverter, so blank text gives null, not the default.
                return (Date) ValueConverter.convert((String) value, java.sql.Types.DATE);
            } catch (AppException e) {
                return def;
            }
        }
        return def;
    }
}
