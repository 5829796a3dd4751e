package com.hg.sql;

/**
 * SQL排序项
 *
 */
public class OrderItem {
    /**
     * 升序
     */
    public static final String ASC = "asc";
    /**
     * 降序
     */
    public static final String DESC = "desc";
    /**
     * 升序降序
     */
    public boolean ascending = true;
    /**
     * SQL表达式
     */
    public SqlExpression expression;

    /**
     * 构造方法
     *
     * @param str       String 表达式
     * @param ascending boolean 升序降序
     */
    public OrderItem(String str, boolean ascending) {
        // Direction comes only from the flag, with true meaning ascending. The ASC and DESC
        // strings play no part here.
        this.expression = new SqlExpression(str);
        this.ascending = ascending;
    }
}
