/*
 * Implements NEST, which puts a flat row set into tree order by repeatedly joining each row to the
 * rows it connects to. calculate checks the string arguments, filters and sorts the start rows,
 * and hands each one to expandLevels, which recurses until no more children are found. The output
 * keeps the source columns plus a LEVEL column that counts depth from 1, and every row is followed
 * directly by its descendants.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.OrderByClause;
import com.hg.sql.RowSetOps;
import com.hg.sql.SelectColumnList;
import com.hg.sql.SqlParser;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 函数NEST(rowset,rowset_join_expr,start_cond,order)
 * 把一个行集循环嵌套组成树
 */
public class FuncNest extends Function {

    //层数
    private static String levelColumn = "LEVEL";

    /**
     * Limit on recursion depth; going past it is treated as a cyclic join and aborts with an
     * exception.
     */
    private static int maxDepth = 100;

    public FuncNest() {
        minParam = 3;
        maxParam = 4;

        defParams.add(new NamedField("rowset", 9001));

        defParams.add(new NamedField("connect", Types.VARCHAR));
        defParams.add(new NamedField("start", Types.VARCHAR));
        defParams.add(new NamedField("order", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        RowSet rs = (RowSet) vars.get("rowset");

        //分解出关联条件
        String connect = ParamUtils.get(vars, "connect", "");
        if (connect.equals("")) throw new AppException("关联条件不能为空");
        // Only the first expression produced by SqlParser.split is kept, and the same holds for
        // the start and order arguments.
        String joinExpr = SqlParser.split(connect)[0];

        //分解开始条件
        String startExpr = ParamUtils.get(vars, "start", "");
        if (startExpr.equals("")) throw new AppException("开始条件不能为空");
        startExpr = SqlParser.split(startExpr)[0];

        //分解出排序子句
        String order = ParamUtils.get(vars, "order", "");
        if (!order.equals(""))
            order = SqlParser.split(order)[0];
        OrderByClause oc = null;
        if (order.length() != 0) {
            oc = new OrderByClause(order);
            oc.parse();
        }

        //开始行集
        RowSet sub = RowSetOps.filter(conn, rs, startExpr);
        // The start rows are the source rows that satisfy the start condition, sorted by the same
        // order clause that is used for children at every level.
        if (oc != null) RowSetOps.sortRows(sub, oc, false);

        RowSet ret = new RowSet(rs.fields);

        //构建临时字段列表
        StringBuffer cols = new StringBuffer();
        // The column list holds the source field names only, built before LEVEL is added below;
        // expandLevels uses it to project join results back to the source columns.
        for (int i = 0; i < rs.fields.size(); i++) {
            if (i > 0) cols.append(",");
            cols.append(((Field) rs.fields.get(i)).name);
        }
        SelectColumnList colList = new SelectColumnList(cols.toString());
        colList.parse();

        //先添加一个层数字段
        ret.fields.add(new Field(levelColumn, Types.BIGINT));

        //逐个处理开始行集的每一行
        for (int i = 0; i < sub.size(); i++) {
            // Roots get level 1, and expandLevels numbers each deeper generation one higher.
            sub.get(i).set(levelColumn, new Long(1));

            //只展开这一行，源行集保持不变
            RowSet start = new RowSet(sub.fields);
            start.add(sub.get(i));
            // Expanding one root at a time keeps each root's whole subtree together in the output
            // before the next root begins.
            RowSet tree = expandLevels(rs, start, joinExpr, colList, oc, 1);

            //加入此结果
            for (int j = 0; j < tree.size(); j++) {
                ret.add(tree.get(j));
            }

        }

        resDataType = 9001;

        return ret;
    }

    /**
     * Returns the parent rows together with all their descendants, each parent followed at once by
     * its own subtree; depth is the level of parentRows, and the check below stops recursion that
     * never runs out of matching rows.
     */
    private RowSet expandLevels(RowSet sourceRows, RowSet parentRows,
                                String condition, SelectColumnList selcols, OrderByClause order, int depth) throws AppException {

        if (depth > maxDepth)
            throw new AppException("嵌套超出最大层数：" + maxDepth + ",可能发生了循环嵌套");

        //父行
        ArrayList fs = new ArrayList();
        for (int i = 0; i < sourceRows.fields.size(); i++) {
            Field f = (Field) sourceRows.fields.get(i);
            // Parent columns are renamed PRIOR.<name> so the join condition can tell the parent's
            // values apart from the candidate child's columns of the same name.
            fs.add(new Field("PRIOR." + f.name, f.type));
        }
        RowSet priorRow = new RowSet(fs);
        // A single empty row that is overwritten with each parent's values in turn before that
        // parent's join.
        priorRow.add();

        //结果行集
        RowSet ret = new RowSet(sourceRows.fields);

        //遍历父行的每一行
        for (int i = 0; i < parentRows.size(); i++) {
            //加入到结果集
            ret.add(parentRows.get(i));

            //设置临时父行值
            for (int j = 0; j < parentRows.fields.size(); j++) {
                // Cells are copied by position, so the parent's columns must line up with the
                // source's column order.
                priorRow.setCellValue(0, j, parentRows.getCellValue(i, j));
            }

            //进行连接得到子行
            RowSet cur = RowSetOps.innerJoin(conn, priorRow, sourceRows, condition);
            // No matching children means this parent is a leaf; it has already been added to the
            // result above.
            if (cur.size() == 0) continue;

            //筛选有用的字段
            cur = RowSetOps.project(conn, cur, selcols);

            //排序
            if (order != null) RowSetOps.sortRows(cur, order, false);

            //设置层数
            for (int j = 0; j < cur.size(); j++) {
                // Children sit one level below their parent, and the recursive call then treats
                // them as parents at depth + 1.
                cur.get(j).set(levelColumn, new Long(depth + 1));
            }

            //继续对当前行进行嵌套
            RowSet expand = expandLevels(sourceRows, cur, condition, selcols, order, depth + 1);

            //将嵌套后的结果加入结果集
            for (int j = 0; j < expand.size(); j++) {
                // The recursive result begins with each child itself, so appending it places
                // children and their subtrees right after the parent.
                ret.add(expand.get(j));
            }

        }

        return ret;
    }

}
