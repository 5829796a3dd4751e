package com.hg.core;

import java.util.ArrayList;

/**
 * String helpers of the SQL functions.
 */
public class StringUtils {
    /**
     * An n of 0 or less gives "".
     */
    public static String repeat(String s, int n) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < n; i++) {
            buf.append(s);
        }
        return buf.toString();
    }

    public static String replace(String s, String find, String rep) {
        return replace(s, find, rep, 0);
    }

    /**
     * Replaces every literal occurrence of find that starts at or after fromIndex (0-based).
     */
    public static String replace(String s, String find, String rep, int fromIndex) {
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        // fromIndex is clamped: -3 acts as 0, and an index past the end changes nothing.
        int from = Math.max(0, Math.min(fromIndex, s.length()));
        // Example: replace("aXbX", "X", "-", 2) gives "aXb-". A null rep deletes each match.
        return s.substring(0, from) + s.substring(from).replace(find, rep == null ? "" : rep);
    }

    /**
     * Pads on the left with pad, repeated and cut, to length n; longer text is cut to n.
     */
    public static String leftPad(String s, int n, String pad) {
        String fill = fill(s, n, pad);
        // Example: leftPad("abc", 5, "xy") gives "xyabc". leftPad("abcdef", 4, "x") keeps the
        // start and gives "abcd".
        return fill == null ? s.substring(0, Math.max(n, 0)) : fill + s;
    }

    public static String rpad(String s, int n, String pad) {
        String fill = fill(s, n, pad);
        // Same rule, with the fill after the text: rpad("ab", 5, "xy") gives "abxyx".
        return fill == null ? s.substring(0, Math.max(n, 0)) : s + fill;
    }

    // the padding that brings s up to n, or null when s is already as long as n
    private static String fill(String s, int n, String pad) {
        if (s.length() >= n) {
            return null;
        }
        if (pad == null || pad.length() == 0) {
            pad = " ";
        }
        // One extra repeat covers the remainder before the cut: 3 chars of "xy" builds "xyxy",
        // then keeps "xyx".
        String fill = repeat(pad, (n - s.length()) / pad.length() + 1);
        return fill.substring(0, n - s.length());
    }

    /**
     * Literal split; empty pieces are kept, so "a,,b" gives 3 and "" gives one empty piece.
     */
    public static String[] split(String s, String sep) {
        ArrayList parts = new ArrayList();
        if (sep == null || sep.length() == 0) {
            // With no separator, the whole text is one piece.
            return new String[] {s};
        }
        int start = 0;
        int pos;
        while ((pos = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, pos));
            start = pos + sep.length();
        }
        parts.add(s.substring(start));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    public static String rtrim(String s) {
        int end = s.length();
        // Uses Character.isWhitespace, not String.trim's rule of every char up to space.
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    public static String trimLeft(String s) {
        int start = 0;
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }
}
