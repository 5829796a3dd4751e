/*
 * Checks which conversion helpers are lenient and which are strict. The lenient ones turn null or
 * bad input into 0, the empty string or a supplied default. The strict ones throw. Every case is a
 * literal input compared with its exact expected result.
 */
package com.hg.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.HashMap;

import org.junit.Test;

/**
 * The conversion rules the SQL engine and the file tables rely on.
 */
public class ConvertTest {
    @Test
    public void strictAndLenientNumbers() {
        assertEquals(0L, Convert.toLong(null));
        // toLong accepts spaces and a fraction around the number, so " 3.7 " gives 3. toInt,
        // checked below, rejects any fraction instead.
        assertEquals(3L, Convert.toLong(" 3.7 "));
        assertEquals("", Convert.toStr(null));
        assertEquals(4, Convert.toInt(new Long(4)));
        for (Object bad : new Object[] {"1.5", new Double(1.5), "x"}) {
            try {
                Convert.toInt(bad);
                fail("toInt(" + bad + ")");
            } catch (NumberFormatException e) {
                // expected: InsertStatement reports a type error
            }
        }
        // These helpers are the lenient counterparts: bad text and null both give 0.
        // StringUtil.valueOf keeps null as null, while Convert.toStr gives "".
        assertEquals(0L, ValueConverter.asLong("x"));
        assertEquals(0.0, ValueConverter.asDouble(null), 0);
        assertNull(StringUtil.valueOf(null));
    }

    @Test
    public void textToTypedValue() throws Exception {
        // convert trims numeric text. Empty text becomes 0 for BIGINT but null for DATE, and DATE
        // accepts text with or without a time part.
        assertEquals(new Integer(12), ValueConverter.convert(" 12 ", Types.INTEGER));
        assertEquals(new Long(0), ValueConverter.convert("", Types.BIGINT));
        assertNull(ValueConverter.convert("", Types.DATE));
        assertEquals(DateUtils.parseDate("2006-01-01"), ValueConverter.convert("2006-01-01", Types.DATE));
        Object d = ValueConverter.convert("2006-01-01 10:20:30", Types.DATE);
        assertEquals("2006-01-01 10:20:30", Convert.toStr(d));
        assertEquals(" x", ValueConverter.convert(" x", Types.VARCHAR));
        try {
            ValueConverter.convert("abc", Types.INTEGER);
            fail();
        } catch (AppException e) {
            // expected
        }
    }

    @Test
    public void mapGettersGiveDefaults() {
        // The default's type picks the overload. With an int default, "n" and " 7 " parse to 5 and
        // 7, while "abc" and a null value give the default. With a null default, the String
        // overload returns the Long as "5".
        HashMap map = new HashMap();
        map.put("n", new Long(5));
        map.put("t", " 7 ");
        map.put("x", "abc");
        map.put("z", null);
        assertEquals(5, ParamUtils.get(map, "n", 0));
        assertEquals(7, ParamUtils.get(map, "t", 0));
        assertEquals(-1, ParamUtils.get(map, "x", -1));
        assertEquals("d", ParamUtils.get(map, "z", "d"));
        assertEquals("5", ParamUtils.get(map, "n", null));
        assertEquals("", ParamUtils.get(map, "missing", (Object) ""));
        assertEquals(2.5, ParamUtils.get(map, "missing", 2.5), 0);
    }
}
