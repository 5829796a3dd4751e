/*
 * Parses one FROM clause text into a tree and evaluates it into a RowSet. parse splits the text at
 * the last top-level comma (a cross join), or else at the last top-level JOIN with its ON
 * condition, and parses both halves, so chains become left-deep trees. What remains is a single
 * table, a parenthesised subquery or a function call, with an optional alias. execute must follow
 * parse: table leaves fetch rows through the SqlSession, subqueries and functions run their child
 * node, and join nodes run both children and combine their RowSets with RowSetOps according to
 * join.mode.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.RowSet;

/**
 * 数据来源子句（表、子查询、函数、连接）
 *
 */
public class FromClause extends SqlNode {
    /**
     * 无
     */
    public static final int KIND_NONE = 0;
    /**
     * 子查询
     */
    public static final int KIND_SUBQUERY = 1;
    /**
     * 单表
     */
    public static final int KIND_TABLE = 2;
    /**
     * 连接
     */
    public static final int KIND_JOIN = 3;
    /**
     * 函数调用
     */
    public static final int KIND_FUNCTION = 4;
    /**
     * For a join, left and right are the two child FromClause nodes; for a subquery or function,
     * left holds the SelectStatement or FunctionCall and right stays null.
     */
    public SqlNode left;
    public SqlNode right;
    /**
     * Set only for joins: holds the join mode and, when an ON clause was found, the Condition in
     * target; comma joins get no target.
     */
    public Join join;
    public String qualifier;
    public String tableName;
    public String alias;
    /**
     * One of the KIND_ constants; stays KIND_NONE when the text is empty, and execute then
     * computes no result.
     */
    protected int kind;
    /**
     * Passed through to queryRowsWhere for table leaves; parse never sets it.
     */
    public String hint;

    /**
     * 构造方法
     *
     * @param sql String
     */
    public FromClause(String sql) {
        this.qualifier = "";
        this.tableName = "";
        this.alias = "";
        this.kind = KIND_NONE;
        this.hint = "";
        this.sql = sql;
    }

    /*
     * 子句分解操作
     * 连接方式: 0交叉 1内连接 2左连接 3右连接 4全连接
     * @throws AppException
     */
    public void parse() throws AppException {
        String sqlExpr = this.sql.trim();
        boolean isSplit = false;

        int sublevel;

        boolean isInString;
        if (sqlExpr.length() > 0) {
            char ch;
            sublevel = 0;//层级
            isInString = false;//字符串标志
            boolean maybeStringEnd = false;//字符串结束标志

            // Scanning from the right puts the split on the last top-level comma: "A, B, C"
            // becomes left "A, B" and right " C", and the left side splits again when it is
            // parsed.
            int i = sqlExpr.length() - 1;
            while (i > -1) {
                ch = sqlExpr.charAt(i);
                // A quote followed by a non-quote closes the string; a doubled '' inside a literal
                // leaves it open, so the comma in 'a,''b' does not split.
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
                    i += -1;
                } else if (!isInString && (ch == '(')) {
                    // Scanning backwards, '(' raises and ')' lowers the level, so text inside
                    // parentheses sits below zero and only level zero counts as top level.
                    sublevel += 1;
                    i += -1;
                } else if (!isInString && (ch == ')')) {
                    sublevel += -1;
                    i += -1;
                } else if (!isInString && (sublevel == 0) && (ch == ',')) {
                    this.left = new FromClause(sqlExpr.substring(0, i));
                    this.right = new FromClause(sqlExpr.substring(i + 1));
                    this.left.parse();
                    this.right.parse();
                    this.kind = KIND_JOIN;
                    this.join = new Join();
                    this.join.mode = Join.JOIN_CROSS;
                    isSplit = true;
                    break;
                } else {
                    i += -1;
                }
            }

            // With no top-level comma, explicit JOIN syntax is searched from the right: "A JOIN B
            // ON x LEFT JOIN C ON y" gives left "A JOIN B ON x", right "C", condition "y" and mode
            // LEFT.
            if (!isSplit) {
                for (i = sqlExpr.length() - 1; i > -1; i += -1) {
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
                    }
                    // also at a '(' that opens a subquery or condition: "JOIN (SELECT ...) B ON (...)"
                    if (!isInString && (sublevel == 0)) {
                        // Keywords must be uppercase with single spaces around them. The text from
                        // i onward is the ON condition; cutting it off and stepping i back lets
                        // the same iteration test for " JOIN " just before the cut.
                        if ((i - 4 > -1) && sqlExpr.substring(i - 4, i).equals(" ON ")) {
                            this.join = new Join();
                            this.join.target = new Condition(sqlExpr.substring(i));
                            sqlExpr = sqlExpr.substring(0, i - 4);
                            i -= 4;
                        }

                        if ((i - 6 > -1) && sqlExpr.substring(i - 6, i).equals(" JOIN ")) {
                            // Everything after JOIN is the right operand; the rest is trimmed and
                            // i reset to its length, so the suffix tests below read the word
                            // before JOIN.
                            this.right = new FromClause(sqlExpr.substring(i));
                            sqlExpr = sqlExpr.substring(0, i - 6).trim();
                            i = sqlExpr.length();
                            // Reuses the Join made for an ON clause so its condition is kept; a
                            // JOIN without ON gets a Join with no target.
                            if (this.join == null) {
                                this.join = new Join();
                            }
                            // OUTER is dropped first, so LEFT OUTER JOIN and LEFT JOIN give the
                            // same mode.
                            if ((sqlExpr.length() > 6) && sqlExpr.substring(i - 6).equals(" OUTER")) {
                                sqlExpr = sqlExpr.substring(0, i - 6).trim();
                                i = sqlExpr.length();
                            }
                            if ((sqlExpr.length() > 6) && sqlExpr.substring(i - 6).equals(" CROSS")) {
                                this.join.mode = Join.JOIN_CROSS;
                                this.left = new FromClause(sqlExpr.substring(0, i - 6));
                            } else if ((sqlExpr.length() > 5) && sqlExpr.substring(i - 5).equals(" FULL")) {
                                this.join.mode = Join.JOIN_FULL;
                                this.left = new FromClause(sqlExpr.substring(0, i - 5));
                            } else if ((sqlExpr.length() > 5) && sqlExpr.substring(i - 5).equals(" LEFT")) {
                                this.join.mode = Join.JOIN_LEFT;
                                this.left = new FromClause(sqlExpr.substring(0, i - 5));
                            } else if ((sqlExpr.length() > 6) && sqlExpr.substring(i - 6).equals(" RIGHT")) {
                                this.join.mode = Join.JOIN_RIGHT;
                                this.left = new FromClause(sqlExpr.substring(0, i - 6));
                            } else if ((sqlExpr.length() > 6) && sqlExpr.substring(i - 6).equals(" INNER")) {
                                this.join.mode = Join.JOIN_INNER;
                                this.left = new FromClause(sqlExpr.substring(0, i - 6));
                            } else {
                                // No recognised keyword before JOIN, as in "A JOIN B", means an
                                // inner join with all the remaining text as the left operand.
                                this.join.mode = Join.JOIN_INNER;
                                this.left = new FromClause(sqlExpr);
                            }

                            this.left.parse();
                            this.right.parse();
                            this.kind = KIND_JOIN;
                            isSplit = true;
                            break;
                        }
                    }
                }
            }

            if (!isSplit) {
                // splitAlias tokens decide the alias: one token makes the alias the token itself,
                // qualifier included ("HR.EMP"); "EMP E" gives E; with three or more tokens "EMP
                // AS E" takes the third, otherwise the second.
                String[] stm = SqlParser.splitAlias(sqlExpr);
                this.tableName = stm[0];
                if (stm.length == 1) {
                    this.alias = stm[0];
                } else if (stm.length == 2) {
                    this.alias = stm[1];
                } else if (stm[1].equals("AS")) {
                    this.alias = stm[2];
                } else {
                    this.alias = stm[1];
                }

                String tmpSql = stm[0].trim();
                // Peels each enclosing pair, so "((SELECT 1))" becomes "SELECT 1"; each round cuts
                // the first and last character, so the text must end with the matching ')'.
                if (tmpSql.startsWith("(")) {
                    this.kind = KIND_SUBQUERY;
                    while (tmpSql.startsWith("(")) {
                        tmpSql = tmpSql.substring(1, tmpSql.length() - 1);
                        tmpSql = tmpSql.trim();
                    }
                    this.left = new SelectStatement(tmpSql);
                } else if (tmpSql.indexOf("(") > 0) {
                    this.kind = KIND_FUNCTION;
                    this.left = new FunctionCall(tmpSql);
                } else {
                    this.kind = KIND_TABLE;
                    // Splits at the first dot only: "HR.EMP" gives qualifier HR and table EMP.
                    if (stm[0].indexOf(".") > 0) {
                        this.qualifier = stm[0].substring(0, stm[0].indexOf("."));
                        this.tableName = stm[0].substring(stm[0].indexOf(".") + 1);
                    } else {
                        this.tableName = stm[0];
                    }
                }
            }
        }

        // Set even for empty text, which leaves kind at KIND_NONE.
        this.parsed = true;
    }

    /**
     * 执行操作
     *
     * @param engine SqlSession 执行引擎
     * @throws AppException
     */
    public void execute(SqlSession engine) throws AppException {
        super.execute(engine);
        this.resultType = 9001;
        if (this.kind == KIND_TABLE) {
            this.result = engine.queryRowsWhere(this.qualifier, this.tableName, this.alias, this.hint);
        } else if ((this.kind == KIND_SUBQUERY) || (this.kind == KIND_FUNCTION)) {
            this.left.execute(engine);
            this.result = this.left.result;
            // The child must yield a RowSet, which gets this node's alias when one is present; any
            // other result aborts with an AppException naming the child's SQL.
            if (this.left.result instanceof RowSet) {
                if (this.alias.length() > 0) {
                    ((RowSet) this.result).addAlias(this.alias);
                }
            } else {
                throw new AppException(new StringBuffer("表达式<").append(this.left.sql).append(">返回数据类型不是数据集").toString());
            }
            this.left.result = null;
        } else if (this.kind == KIND_JOIN) {
            this.left.execute(engine);
            this.right.execute(engine);

            RowSet rowSet = null;
            // Cross joins take no condition, so comma joins, whose Join has no target, work here;
            // the other modes read join.target.condition.
            if (this.join.mode == Join.JOIN_CROSS) {
                rowSet = RowSetOps.crossJoin((RowSet) this.left.result, (RowSet) this.right.result);
            } else if (this.join.mode == Join.JOIN_FULL) {
                rowSet = RowSetOps.fullJoin(engine, (RowSet) this.left.result, (RowSet) this.right.result, this.join.target.condition);
            } else if (this.join.mode == Join.JOIN_LEFT) {
                rowSet = RowSetOps.leftJoin(engine, (RowSet) this.left.result, (RowSet) this.right.result, this.join.target.condition);
            } else if (this.join.mode == Join.JOIN_RIGHT) {
                rowSet = RowSetOps.rightJoin(engine, (RowSet) this.left.result, (RowSet) this.right.result, this.join.target.condition);
            } else if (this.join.mode == Join.JOIN_INNER) {
                rowSet = RowSetOps.innerJoin(engine, (RowSet) this.left.result, (RowSet) this.right.result, this.join.target.condition);
            }

            this.result = rowSet;
            // Child results are cleared after combining, so the children no longer reference their
            // RowSets.
            this.left.result = null;
            this.right.result = null;
        }
    }

    /*
     * 是否单表
     * @return boolean
     */
    public boolean isTable() {
        // True only for a plain table leaf; subqueries, functions, joins and empty clauses return
        // false.
        if (this.kind == KIND_TABLE) {
            return true;
        }
        return false;
    }
}
