/*
 * Parses a GROUP BY list into its top-level expressions and, when ROLLUP( or CUBE( appears,
 * expands it into the grouping sets to aggregate over. parse splits on commas outside quotes and
 * parentheses into groupExprs, turns each item into a list of column sets (one set for a plain
 * column, several for ROLLUP or CUBE) and combines the items by cross product into groupSets.
 * rollupSets and cubeSets build the per-item sets, each ending with a set that holds a single
 * empty string.
 */
package com.hg.sql;

import java.util.ArrayList;

import com.hg.core.AppException;

/**
 * GROUP BY子句
 *
 */
public class GroupByClause extends SqlNode {
    /**
     * 分组集合
     */
    public Object[] groupSets;
    /**
     * 分组列
     */
    public String[] groupExprs;

    /**
     * 构造方法
     *
     * @param s String GROUP BY子句的表达式
     */
    public GroupByClause(String s) {
        super(s);
    }

    /*
     * GROUP BY子句分解操作
     * @throws AppException
     */
    public void parse() throws AppException {

        String sqlExpr = this.sql.trim();
        if (sqlExpr.length() > 0) {

            ArrayList list = new ArrayList();
            char ch;

            boolean isInString = false; //字符串标志
            boolean maybeStringEnd = false; //字符串结束标志
            int sublevel = 0; //层级
            int fBegin = 0; //开始位置

            int i = 0;
            // A doubled '' stays inside the literal, and commas inside quotes or parentheses do
            // not split, so "A, ROLLUP(B, C)" yields A and ROLLUP(B, C).
            while (i < sqlExpr.length()) {
                ch = sqlExpr.charAt(i);
                if ((ch != '\'') && maybeStringEnd) {
                    isInString = false;
                    maybeStringEnd = false;
                }

                if (ch == '\'') {
                    if (!isInString) {
                        isInString = true;
                    } else if (!maybeStringEnd) {
                        maybeStringEnd = true;
                    } else {
                        maybeStringEnd = false;
                    }
                } else if (!isInString && (ch == '(')) {
                    sublevel += 1;
                } else if (!isInString && (ch == ')')) {
                    sublevel += -1;
                } else if (!isInString && (sublevel == 0) && (ch == ',')) {
                    list.add(sqlExpr.substring(fBegin, i).trim());
                    fBegin = i + 1;
                }
                i += 1;
            }
            // Adds the text after the last comma; a trailing comma adds nothing more.
            if (fBegin < sqlExpr.length()) {
                list.add(sqlExpr.substring(fBegin).trim());
            }

            this.groupExprs = this.toStrings(list.toArray());
            // The test is case-sensitive and runs on the raw text; without ROLLUP( or CUBE(
            // groupSets stays null and only groupExprs is set.
            if ((this.sql.indexOf("ROLLUP(") >= 0) || (this.sql.indexOf("CUBE(") >= 0)) {
                Object expValue;
                Object[] exp = new Object[this.groupExprs.length];

                for (i = 0; i < this.groupExprs.length; ++i) {
                    expValue = this.groupExprs[i].trim();
                    if (((String) expValue).startsWith("ROLLUP(")) {
                        // Strips "ROLLUP(" and the final character, taken to be ')', before
                        // splitting the names.
                        expValue = SqlParser.splitNames(this.groupExprs[i].trim().substring(7, ((String) expValue).length() - 1));
                        expValue = rollupSets((String[]) expValue);
                    } else if (((String) expValue).startsWith("CUBE(")) {
                        expValue = SqlParser.splitNames(this.groupExprs[i].trim().substring(5, ((String) expValue).length() - 1));
                        expValue = cubeSets((String[]) expValue);
                    } else {
                        // A plain item becomes a single grouping set holding just itself.
                        expValue = new Object[] { new String[] { this.groupExprs[i] } };
                    }
                    exp[i] = expValue;
                }

                // Cross product over the items from left to right: "D, ROLLUP(A, B)" gives [D]
                // times [A,B], [A], [""], which is [D,A,B], [D,A], [D,""]. Each new set is a fresh
                // array holding both parts.
                this.groupSets = (Object[]) exp[0];
                for (i = 1; i < exp.length; ++i) {
                    ArrayList resultSets = new ArrayList();
                    Object[] currentSets = (Object[]) exp[i];
                    Object[] newGroupSets;

                    for (int j = 0; j < this.groupSets.length; ++j)
                        for (int k = 0; k < currentSets.length; ++k) {
                            newGroupSets = new String[((String[]) this.groupSets[j]).length + ((String[]) currentSets[k]).length];
                            System.arraycopy(this.groupSets[j], 0, newGroupSets, 0, ((String[]) this.groupSets[j]).length);
                            System.arraycopy(currentSets[k], 0, newGroupSets, ((String[]) this.groupSets[j]).length, ((String[]) currentSets[k]).length);
                            resultSets.add(newGroupSets);
                        }
                    this.groupSets = resultSets.toArray();
                }
            }

            this.parsed = true;
        } else {
            // An empty or blank clause is rejected.
            throw new AppException("分组表达式为空");
        }
    }

    /**
     * 生成ROLLUP组合
     *
     * @param parts String[]
     * @return Object[]
     */
    public static Object[] rollupSets(String[] parts) {

        int count = parts.length;

        ArrayList list = new ArrayList();
        ArrayList subset = new ArrayList();

        // Round i takes the first count-i parts, so A, B, C gives [A,B,C], [A,B], [A], and then
        // [""] is appended.
        for (int i = 0; i < count; ++i) {
            subset.clear();
            for (int j = i; j < count; ++j)
                subset.add(parts[j - i]);
            list.add(toStrings(subset.toArray()));
        }

        list.add(new String[]{""});

        return list.toArray();
    }

    /**
     * 生成CUBE组合
     *
     * @param parts String[]
     * @return Object[]
     */
    public static Object[] cubeSets(String[] parts) {

        int count = parts.length;
        ArrayList list = new ArrayList();
        ArrayList subset = new ArrayList();

        // every subset, largest first; within a size in column order (bit count-1-i is parts[i])
        for (int level = count; level > 0; --level) {
            // Masks are counted down from all bits set, so for A, B this yields [A,B], [A], [B],
            // then [""]; every level walks all 2^count masks.
            for (int mask = (1 << count) - 1; mask > 0; --mask) {
                if (Integer.bitCount(mask) != level)
                    continue;
                subset.clear();
                for (int i = 0; i < count; ++i)
                    if ((mask & (1 << (count - 1 - i))) != 0)
                        subset.add(parts[i]);
                list.add(toStrings(subset.toArray()));
            }
        }

        list.add(new String[]{""});

        return list.toArray();
    }

    /**
     * Object[]转换为String[]
     *
     * @param in Object[]
     * @return String[]
     */
    private static String[] toStrings(Object[] in) {

        // Each element is cast, so a non-String element throws ClassCastException.
        String[] out = new String[in.length];
        for (int i = 0; i < in.length; ++i)
            out[i] = (String) in[i];
        return out;
    }
}
