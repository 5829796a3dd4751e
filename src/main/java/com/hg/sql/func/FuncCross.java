/*
 * Turns a row set into a cross-tab report. eval reads the source rows and the x, y and value
 * expressions, then groups the rows by y and x under one aggregate named by sumType, SUM by
 * default. It walks the groups in y,x order, starting an output row for each new y and adding a
 * column the first time an x value appears. With bSum it also keeps row totals in a STAT column
 * and column totals in a stat row, which end up at the right and the bottom. The first result row
 * is a header holding the column names as values.
 */
package com.hg.sql.func;

import com.hg.core.Converter;
import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.OrderByClause;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlExpression;
import com.hg.sql.SelectColumnList;
import com.hg.sql.SqlParser;
import com.hg.sql.SqlOperators;
import com.hg.sql.RowSetOps;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;

/*
     CROSS(pRowSet, xExpStr,yExpStr,valExpStr, ...)
     交叉报表
*/

public class FuncCross extends Function {
    /**
     * Field name of the per-row total column added when bSum is true.
     */
    private static String statColumn = "STAT";
    /**
     * Field that carries each row's COUNT total in AVG mode so STAT can be divided by it. The
     * field is removed again before rows are copied into the result.
     */
    private static String avgColumn = "$AVG";

    /**
     * Takes four to seven arguments in the order pRowSet, xExpStr, yExpStr, valExpStr, sumType,
     * bSum, sumTypeName; the last three are optional.
     */
    public FuncCross() {
        minParam = 4;
        maxParam = 7;
        defParams.add(new NamedField("pRowSet", 9001));
        defParams.add(new NamedField("xExpStr", Types.VARCHAR));
        defParams.add(new NamedField("yExpStr", Types.VARCHAR));
        defParams.add(new NamedField("valExpStr", Types.VARCHAR));
        defParams.add(new NamedField("sumType", Types.VARCHAR));
        defParams.add(new NamedField("bSum", Types.BOOLEAN));
        defParams.add(new NamedField("sumTypeName", Types.VARCHAR));
    }

    //实现脚本函数的执行逻辑
    public void eval(SqlSession conn) throws AppException {
        // Defaults for the optional arguments: SUM aggregation, no totals, and a total label equal
        // to the aggregate name.
        RowSet rs = null;
        String xExpStr = "";
        String yExpStr = "";
        String valExpStr = "";
        boolean bSum = false;
        String sumType = "SUM";
        String sumTypeName = "";

        SqlExpression param;
        for (int i = 0; i < this.params.size(); i++) {
            param = (SqlExpression) this.params.get(i);
            // Every argument after the first is evaluated up front. The first is parsed and
            // evaluated on its own in case 0, so a subquery can be run directly.
            if (i > 0) {
                param.execute(conn);
            }
            switch (i) {
                case 0:
                    try {
                        param.parse();
                        param.resultType = 9001;
                        // For a subquery argument the row set is taken from its inner expression's
                        // result rather than from the wrapper's.
                        if (param.kind == SqlExpression.KIND_SUBQUERY) {
                            param.leftOperand.execute(conn);
                            rs = (RowSet) param.leftOperand.result;
                        } else {
                            param.execute(conn);
                            rs = (RowSet) param.result;
                        }
                    } catch (Exception e) {
                        // Any failure while reading the source row set becomes an AppException
                        // carrying the function name and argument index.
                        throw new AppException("4", new String[]{name, String.valueOf(i)});
                    }
                    break;
                case 1:
                    xExpStr = (String) param.result;
                    break;
                case 2:
                    yExpStr = (String) param.result;
                    break;
                case 3:
                    valExpStr = (String) param.result;
                    break;
                case 4:
                    sumType = ((String) param.result).toUpperCase().trim();
                    break;
                case 5:
                    bSum = Converter.toBoolean(param.result);
                    break;
                case 6:
                    sumTypeName = (String) param.result;
                    break;
                default:
                    throw new AppException("5", new String[]{name});
            }
        }

        if (sumTypeName.length() == 0) {
            sumTypeName = sumType;
        }

        // Only the first name from each expression string is used.
        String xExp = SqlParser.splitNames(xExpStr)[0];
        String yExp = SqlParser.splitNames(yExpStr)[0];
        String valExp = SqlParser.splitNames(valExpStr)[0];
        // The select list is y, x, then the aggregate. AVG also selects SUM and COUNT so averages
        // can later be weighted by count. With y REGION, x QUARTER, value AMT and SUM it is
        // 'REGION,QUARTER,SUM(AMT)'.
        String selList = new StringBuffer(String.valueOf(yExp)).append(",").append(xExp).append(",").toString();


        if (sumType.equals("AVG")) {
            selList = new StringBuffer(String.valueOf(selList)).append("AVG(").append(valExp).append("), SUM(").append(valExp).append("), COUNT(").append(valExp).append(")").toString();
        } else {
            selList = new StringBuffer(String.valueOf(selList)).append(sumType).append("(").append(valExp).append(")").toString();
        }
        // Groups by y and x and orders by y then x. Each (y, x) pair then appears once and all
        // groups of one y are adjacent, which the row-flush logic below relies on.
        RowSet grp = RowSetOps.select(conn, rs, new String[]{yExp, xExp}, new SelectColumnList(selList), null, new OrderByClause(new StringBuffer(String.valueOf(yExp)).append(",").append(xExp).toString()));
        RowSet newRs = new RowSet(new ArrayList());
        // The rows are built here and go into newRs once its fields are final: a row added to the
        // RowSet is a copy, and rows spilled to disk are read back by the fields in force.
        ArrayList rows = new ArrayList();
        Row newRow = null;
        Row statRow = null;
        Row avgRow = null;
        String yLast = "";
        String seenXValues = "";
        String cornerName = "";

        Object colSum = null;
        Object colSumCount = null;
        Object rowSum = null;
        Object cellSum = null;
        Object cellCount = null;
        Object colCount = null;
        Object rowSumCount = null;
        int dataType = Types.VARCHAR;
        // The corner name joins y and x with a backslash, e.g. REGION\QUARTER; it names the first
        // column, which holds the y values.
        cornerName = new StringBuffer(String.valueOf(yExp)).append("\\").append(xExp).toString();

        //列名行
        Row headerRow = new Row();
        headerRow.set(cornerName, cornerName);
        // In AVG mode avgRow holds each column's running COUNT alongside statRow's running SUM.
        if (sumType.equals("AVG")) {
            avgRow = new Row(newRs.fields);
        }
        // The stat row goes first in rows and STAT first in fields so the loop can fill them; both
        // are moved to the end after the loop.
        if (bSum) {
            newRs.fields.add(new Field(statColumn, dataType));
            if (sumType.equals("AVG")) {
                newRs.fields.add(new Field(avgColumn, dataType));
            }

            headerRow.set(statColumn, sumTypeName);

            statRow = new Row();
            statRow.set(cornerName, sumTypeName);
            rows.add(statRow);
        }

        newRs.fields.add(new Field(cornerName, dataType));
        rows.add(headerRow);

        for (int j = 0; j < grp.size(); j++) {
            Row r = grp.get(j);
            // A new y value flushes the previous row: its row total is stored and folded into the
            // grand total. Y values are compared as text, and the first row always starts a row.
            if (newRow == null || !Convert.toStr(r.get(yExp)).equals(yLast)) {
                if (newRow != null) {
                    if (bSum) {
                        newRow.set(statColumn, rowSum);
                        if (sumType.equals("AVG")) {
                            newRow.set(avgColumn, rowSumCount);
                        }
                        if (colSum != null) {
                            if (sumType.equals("SUM") || sumType.equals("COUNT")) {
                                colSum = SqlOperators.add(colSum, rowSum, dataType);
                            } else if (sumType.equals("AVG")) {
                                colSum = SqlOperators.add(colSum, rowSum, dataType);
                                colSumCount = SqlOperators.add(colSumCount, rowSumCount, dataType);
                            } else if (sumType.equals("MAX")) {
                                colSum = SqlOperators.max(colSum, rowSum, dataType);
                            } else if (sumType.equals("MIN")) {
                                colSum = SqlOperators.min(colSum, rowSum, dataType);
                            } else {
                                throw new AppException("\u65e0\u6548\u7684\u7edf\u8ba1\u65b9\u5f0f");
                            }
                        } else {
                            if (sumType.equals("AVG")) {
                                colSum = rowSum;
                                colSumCount = rowSumCount;
                            } else {
                                colSum = rowSum;
                            }
                        }
                        rowSum = null;
                        rowSumCount = null;
                    }
                    rows.add(newRow);
                }
                newRow = new Row();
                newRow.set(cornerName, r.get(yExp));
            }
            yLast = Convert.toStr(r.get(yExp));

            // Columns are added in order of first appearance, not sorted. If y 2023 has only Q2
            // and y 2024 has Q1 and Q2, the columns are Q2 then Q1.
            String xValue = Convert.toStr(r.get(xExp));
            // seenXValues 以逗号分隔记录已出现的列
            if (new StringBuffer(String.valueOf(seenXValues)).append(",").indexOf(new StringBuffer(",").append(xValue).append(",").toString()) < 0) {
                seenXValues = new StringBuffer(String.valueOf(seenXValues)).append(",").append(xValue).toString();
                newRs.fields.add(new Field(xValue, dataType));
                headerRow.set(xValue, xValue);
            }
            // Each cell holds the group's aggregate, found under the column name sumType(valExp),
            // e.g. SUM(AMT).
            Object value = r.get(new StringBuffer(String.valueOf(sumType)).append("(").append(valExp).append(")").toString());
            if (sumType.equals("AVG")) {
                cellSum = r.get(new StringBuffer("SUM(").append(valExp).append(")").toString());
                cellCount = r.get(new StringBuffer("COUNT(").append(valExp).append(")").toString());
            }
            // Column totals live in statRow, keyed by the x value, and row totals in rowSum. The
            // first value seen sets each, and later ones combine by sumType. With totals on, any
            // sumType other than SUM, COUNT, AVG, MAX or MIN raises an AppException.
            if (bSum) {
                Object colTotal = statRow.get(xValue);
                if (sumType.equals("AVG")) {
                    colCount = avgRow.get(xValue);
                }
                if (colTotal != null) {
                    //累加总计本列总计
                    if (sumType.equals("SUM") || sumType.equals("COUNT")) {
                        statRow.set(xValue, SqlOperators.add(colTotal, value, dataType));
                    } else if (sumType.equals("AVG")) {
                        statRow.set(xValue, SqlOperators.add(colTotal, cellSum, dataType));
                        avgRow.set(xValue, SqlOperators.add(colCount, cellCount, dataType));
                    } else if (sumType.equals("MAX")) {
                        statRow.set(xValue, SqlOperators.max(colTotal, value, dataType));
                    } else if (sumType.equals("MIN")) {
                        statRow.set(xValue, SqlOperators.min(colTotal, value, dataType));
                    } else {
                        throw new AppException("\u65e0\u6548\u7684\u7edf\u8ba1\u65b9\u5f0f");
                    }
                } else {
                    if (sumType.equals("AVG")) {
                        statRow.set(xValue, cellSum);
                        avgRow.set(xValue, cellCount);
                    } else {
                        statRow.set(xValue, value);
                    }
                }
                //累计本行总计
                if (rowSum != null) {
                    if (sumType.equals("SUM") || sumType.equals("COUNT")) {
                        rowSum = SqlOperators.add(rowSum, value, dataType);
                    } else if (sumType.equals("AVG")) {
                        // AVG totals add SUMs and COUNTs apart: cells with SUM 10/COUNT 2 and SUM
                        // 30/COUNT 3 give 40 and 5, so the final STAT is 8, not 7.5, the mean of
                        // the two averages.
                        rowSum = SqlOperators.add(rowSum, cellSum, dataType);
                        rowSumCount = SqlOperators.add(rowSumCount, cellCount, dataType);
                    } else if (sumType.equals("MAX")) {
                        rowSum = SqlOperators.max(rowSum, value, dataType);
                    } else if (sumType.equals("MIN")) {
                        rowSum = SqlOperators.min(rowSum, value, dataType);
                    } else {
                        throw new AppException("\u65e0\u6548\u7684\u7edf\u8ba1\u65b9\u5f0f");
                    }
                } else {
                    if (sumType.equals("AVG")) {
                        rowSum = cellSum;
                        rowSumCount = cellCount;
                    } else {
                        rowSum = value;
                    }
                }
            }
            // A y value with no group for some x leaves that cell unset.
            newRow.set(xValue, value);
        }

        // The last y row is not flushed inside the loop, so it is added and its totals folded in
        // here.
        if (newRow != null) {
            rows.add(newRow);
            if (bSum) {
                newRow.set(statColumn, rowSum);
                newRow.set(avgColumn, rowSumCount);
                if (colSum != null) {
                    if (sumType.equals("SUM") || sumType.equals("COUNT")) {
                        colSum = SqlOperators.add(colSum, rowSum, dataType);
                    } else if (sumType.equals("AVG")) {
                        colSum = SqlOperators.add(colSum, rowSum, dataType);
                        colSumCount = SqlOperators.add(colSumCount, rowSumCount, dataType);
                    } else if (sumType.equals("MAX")) {
                        colSum = SqlOperators.max(colSum, rowSum, dataType);
                    } else if (sumType.equals("MIN")) {
                        colSum = SqlOperators.min(colSum, rowSum, dataType);
                    } else {
                        throw new AppException("\u65e0\u6548\u7684\u7edf\u8ba1\u65b9\u5f0f");
                    }
                } else {
                    if (sumType.equals("AVG")) {
                        colSum = rowSum;
                        colSumCount = rowSumCount;
                    } else {
                        colSum = rowSum;
                    }
                }
            }
        }
        // For SUM with groups (N,Q1,10), (N,Q2,5), (S,Q1,7) the columns end as REGION\QUARTER, Q1,
        // Q2, STAT. The rows are the header, N with 10, 5, 15, S with 7 and 7, and the stat row
        // SUM with 17, 5, 22.
        if (bSum) {
            statRow.set(statColumn, colSum);
            //统计列移到最后
            newRs.fields.add(newRs.fields.get(0));
            newRs.fields.remove(0);
            //统计行移到最后
            rows.add(rows.remove(0));
            //统计方式为AVG需要处理一下平均数
            if (sumType.equals("AVG")) {
                statRow.set(avgColumn, colSumCount);
                // Every row from index 1 on, the stat row included and only the header skipped,
                // gets STAT divided by its $AVG count.
                for (int j = 1; j < rows.size(); j++) {
                    ((Row) rows.get(j)).set(statColumn, SqlOperators.divide(((Row) rows.get(j)).get(statColumn), ((Row) rows.get(j)).get(avgColumn), Types.DOUBLE));
                }
                // With STAT moved to the end, $AVG is now first and is dropped, leaving the
                // corner, the x columns, then STAT.
                newRs.fields.remove(0);
                // Indexes 1 to size-2 are exactly the x columns; each column total is divided by
                // its count in avgRow.
                for (int j = 1; j < newRs.fields.size() - 1; j++) {
                    Field f = (Field) newRs.fields.get(j);
                    statRow.set(f.name, SqlOperators.divide(statRow.get(f.name), avgRow.get(f.name), Types.DOUBLE));
                }
            }
        }
        for (int j = 0; j < rows.size(); j++) {
            newRs.add((Row) rows.get(j));
        }
        this.resDataType = 9001;
        this.result = newRs;
    }
}
