/*
 * Implements in-memory relational operations on RowSet: set operations, nested-loop joins driven
 * by Condition, WHERE filtering, and the SELECT pipeline. select first lists row positions in
 * RowGroup objects through groupRows and drops groups failing HAVING in filterGroups. It then
 * evaluates columns and ORDER BY keys once per group in buildProjection, orders the projected rows
 * with sortRows and sortGroup, and narrows them with project. Groups hold positions into the
 * source set, so its row order must stay fixed while they are in use. Set operations first rename
 * the second set's columns to the first set's names by position, then compare whole rows with
 * Row.equals.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.IntRecordList;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public class RowSetOps{
    
    /**
     * Renames the columns of from, by position, to the names of the target fields and returns a
     * new projected set. Each pair is written as the source name followed by the target name.
     * Target fields beyond from's width get an empty-string column, and extra source fields are
     * dropped. Example: from (a, b) with targets (x, y, z) gives "a x,b y,'' z". A BIGINT target
     * needs a BIGINT source and a DOUBLE target refuses a VARCHAR source; otherwise AppException
     * is thrown.
     */
    public static RowSet renameFields(RowSet from, ArrayList to) throws AppException{
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<to.size(); i++) {
            if(i>0) sb.append(",");
            
            Field fto = (Field)to.get(i);
            if(i < from.fields.size()) {
                Field ffrom = (Field)from.fields.get(i);
                
                if((fto.type == Types.BIGINT && ffrom.type != Types.BIGINT) ||
                   (fto.type == Types.DOUBLE && ffrom.type == Types.VARCHAR)) {
                    throw new AppException("字段"+((Field)to.get(i)).name + "对应的字段数据类型错误");
                }
                
                sb.append(ffrom.name + " " + fto.name);
            }else {
                sb.append("'' "+ fto.name);
            }
        }
        
        SelectColumnList scols = new SelectColumnList(sb + "");
        scols.parse();
        return project(null, from, scols);  
    }
    
    //两个相同结构的对象合并
    public static RowSet appendRows(RowSet set1, RowSet set2) throws AppException {
        
        // set1 is changed in place and returned; set2 is first renamed to set1's field names by
        // position, so both sets' rows are keyed alike.
        set2 = renameFields(set2, set1.fields);
        for(int i=0; i<set2.size(); i++) set1.add( set2.get(i) );
        return set1;
    }
    
    public static RowSet union(RowSet set1, RowSet set2) throws AppException{
        
        // Because appendRows adds to set1 directly, set1 itself ends up holding both inputs' rows,
        // duplicates included; only the returned set is deduplicated.
        return distinct( appendRows(set1, set2) );
    }
    
    
    public static RowSet except(RowSet set1, RowSet set2) throws AppException{
        // Keeps set1's rows that equal no row of set2, using a nested scan that costs size1 times
        // size2 comparisons; duplicates within set1 are kept.
        set2 = renameFields(set2, set1.fields);

        RowSet result = new RowSet(set1.fields);
        boolean add;
        for(int i=0; i<set1.size(); i++){
            Row row = set1.get(i);
            add = true;
            for(int j=0; j<set2.size(); j++){
                if( row.equals(set2.get(j)) ){
                    add = false;
                    break;
                }
            }
            if( add ) result.add(row);
        }
        
        return result;
    }
    
    public static RowSet intersect(RowSet set1, RowSet set2) throws AppException{
        // Keeps set1's rows that equal at least one row of set2; repeated rows of set1 are all
        // kept unless distinct is applied afterwards.
        set2 = renameFields(set2, set1.fields);

        RowSet result = new RowSet(set1.fields);
        boolean add;
        for(int i=0; i<set1.size(); i++){
            Row row = set1.get(i);
            add = false;
            for(int j=0; j<set2.size(); j++){
                if( row.equals(set2.get(j)) ){
                    add = true;
                    break;
                }
            }
            if( add ) result.add(row);
        }
        
        return result;
    }
    
    
    //去去重复行
    public static RowSet distinct(RowSet set) throws AppException{
        
        RowSet result = new RowSet(set.fields);
        
        for(int i=0; i<set.size(); i++){
            Row row = set.get(i);
            // The first row cannot duplicate anything, so it is added without a scan.
            if( i>0 ){
                int chk = 0;
                for(chk=0; chk<result.size(); chk++){
                    if(row.equals(result.get(chk))) break;
                }
                if(chk == result.size()) result.add(row);
            }else{
                result.add(row);
            }
        }
        
        return result;
    }
    
    /**
     * Every left row is paired with every right row. The pair is merged by Row.add and set as the
     * condition's current row, and the merged row itself is kept when the condition holds. Result
     * fields are the left fields followed by the right fields.
     */
    public static RowSet innerJoin(SqlSession context, RowSet left, RowSet right, String condition) throws AppException{
        Condition expr = new Condition(condition);
        
        RowSet result = new RowSet(left.fields);
        result.fields.addAll(right.fields);
        
        for(int i=0; i<left.size(); i++){
            for(int j=0; j<right.size(); j++){
                
                expr.currentRow = Row.add(left.get(i), right.get(j));
                if(expr.matches(context)) result.add((Row)expr.currentRow);
            }
        }
        
        return result;
    }
    
    /**
     * Pairs every row of set1 with every row of set2, giving size1 times size2 new rows that hold
     * the left values then the right values; where both use the same key, the right value
     * overwrites the left.
     */
    public static RowSet crossJoin(RowSet set1, RowSet set2) throws AppException {
        
        RowSet result = new RowSet(set1.fields);
        result.fields.addAll(set2.fields);
        
        for(int i=0; i<set1.size(); i++){
            for(int j=0; j<set2.size(); j++){
                
                Row row = new Row();
                HashMap data = set1.get(i).data;
                Iterator fields = data.keySet().iterator();
                while(fields.hasNext()){
                    String key = (String)fields.next();
                    row.set(key, data.get(key));
                }
                data = set2.get(j).data;
                fields = data.keySet().iterator();
                while(fields.hasNext()){
                    String key = (String)fields.next();
                    row.set(key, data.get(key));
                }
                
                result.add(row);
            }
        }
        
        return result;
    }
    
    
    /**
     * A left row matching no right row is still emitted once, as the left row object itself, so
     * the right-side keys are absent from its data. A left row matching several right rows yields
     * one merged row per match.
     */
    public static RowSet leftJoin(SqlSession context, RowSet left, RowSet right, String condition) throws AppException{
        Condition expr = new Condition(condition);
        
        RowSet result = new RowSet(left.fields);
        result.fields.addAll(right.fields);
        
        for(int i=0; i<left.size(); i++){
            boolean match = false;
            for(int j=0; j<right.size(); j++){
                
                expr.currentRow = Row.add(left.get(i), right.get(j));
                if(expr.matches(context)) {
                    result.add((Row)expr.currentRow);
                    match = true;
                }
            }
            if(!match) result.add(left.get(i));     //没有相关记录，显示空白
        }
        
        return result;
    }
    
    public static RowSet rightJoin(SqlSession context, RowSet left, RowSet right, String condition) throws AppException{
        // Swapping the inputs makes the right set drive the outer loop. The result fields then
        // list the right fields first, and the condition sees rows merged as right then left.
        return leftJoin(context, right, left, condition);
    }
    
    /**
     * Runs the left-join pass, then a pass that only tests each right row against every left row.
     * Matched pairs were already emitted in the first pass, so the second pass adds only the right
     * rows that matched nothing, as their original row objects.
     */
    public static RowSet fullJoin(SqlSession context, RowSet left, RowSet right, String condition) throws AppException{
        Condition expr = new Condition(condition);
        
        RowSet result = new RowSet(left.fields);
        result.fields.addAll(right.fields);
        
        //左连接
        for(int i=0; i<left.size(); i++){
            boolean match = false;
            for(int j=0; j<right.size(); j++){
                
                expr.currentRow = Row.add(left.get(i), right.get(j));
                if(expr.matches(context)) {
                    result.add((Row)expr.currentRow);
                    match = true;
                }
            }
            if(!match) result.add(left.get(i));     //没有相关记录，显示空白
        }
        
        //右连接
        for(int i=0; i<right.size(); i++){
            boolean match = false;
            for(int j=0; j<left.size(); j++){
                
                // Merged in left-then-right order, as in the first pass, so the condition sees the
                // same layout.
                expr.currentRow = Row.add(left.get(j), right.get(i));
                if(expr.matches(context)) {
                    match = true;
                }
            }
            if(!match) result.add(right.get(i));     //没有相关记录，显示空白
        }

        
        return result;
    }
    
    
    
    
    //查询符合条件的记录
    private static RowSet filterRows(SqlSession context, RowSet set, String condition, boolean inset) throws AppException{
        
        //查询满足条件的记录
        if(condition.length() > 0){
            
            // inset selects the mode: true keeps rows where the condition matches, false keeps
            // rows where it does not.
            RowSet result = new RowSet(set.fields);
            
            Condition expr = new Condition(condition);
            for(int i=0; i<set.size(); i++){
                // Each source row's rowno is overwritten with its 1-based position before
                // evaluation, so the source rows themselves are changed.
                expr.currentRow = set.get(i);
                ((Row)expr.currentRow).rowno = i + 1;
                
                // Short-circuiting on inset means the condition is evaluated exactly once per row
                // in either mode.
                if(inset && expr.matches(context)) {
                    result.add(set.get(i));
                }
                if((!inset) && (!expr.matches(context))) {
                    result.add(set.get(i));
                }
            }
            
            return result;
        }else{      //不带where语句
            
            // With no condition the same set object is returned, not a copy, while the negated
            // mode yields an empty set with the same fields.
            if(!inset){
                return new RowSet(set.fields);      //空结果集
            }else{
                return set;
            }
        }
    }

    /**
     * Keeps rows satisfying the WHERE text; an empty condition returns set itself.
     */
    public static RowSet filter(SqlSession context, RowSet set, String condition) throws AppException{
        return filterRows(context, set, condition, true);
    }

    /**
     * Keeps rows for which the condition fails; an empty condition gives an empty set.
     */
    public static RowSet filterNot(SqlSession context, RowSet set, String condition) throws AppException{
        return filterRows(context, set, condition, false);
    }    
    
    /**
     * Runs the SELECT pipeline on table. group holds the GROUP BY expressions, having the HAVING
     * text and sorter the ORDER BY clause, each null when absent; cols must not be null. Without
     * GROUP BY all rows form one group, so aggregates see the whole table and one row comes out,
     * even for an empty table, unless HAVING rejects it.
     */
    public static RowSet select(SqlSession context, RowSet table, String[] group, SelectColumnList cols, String having, OrderByClause sorter) throws AppException{
        
        RowGroup dummy = new RowGroup();
        
        if(cols != null && (!cols.parsed)) cols.parse();        //解析列
        if(sorter != null && (!sorter.parsed)) sorter.parse();  //解析排序子句
        
        ArrayList<RowGroup> groups;
        if(group == null) {
            groups = new ArrayList<RowGroup>();     //单例集合，包含所有行
            for(int i=0; i<table.size(); i++){      //生成行号
                dummy.rowIds.appendInt(i);
            }
            groups.add(dummy);              //只包含一个组
        }else {
            groups = groupRows(table, dummy, group, 0);
        }

        if(having != null) filterGroups(context, table, groups, having);  //过滤having子句
        
        // ORDER BY expressions are appended to the column text so buildProjection evaluates them
        // per group; the final project keeps only the columns of cols. Example: columns
        // "name,count(*)" ordered by "age" evaluate "name,count(*),age".
        String extCols = cols.sql;
        if(sorter != null) {
            for(int i=0; i<sorter.orderItems.size(); i++) {
                extCols = extCols + "," + ((OrderItem)sorter.orderItems.get(i)).expression.sql;
            }
        }
        SelectColumnList allCols = new SelectColumnList(extCols);
        allCols.parse();
        
        //构造投影集
        RowSet proj = buildProjection(context, table, groups, allCols, group);
                
        // byFieldName is true because each projected row stores its values under the expression
        // text.
        if(sorter != null) sortRows(proj, sorter, true);
        
        return project(context, proj, cols);
    }
    
    /**
     * Produces one row per group. One RowSet is refilled with each group's rows and given to every
     * column expression as its current row in rowMode 2, with rowno set to the 1-based group
     * position. Values are stored under the expression text. The field list comes from the first
     * group only, so an empty group list yields no fields. Items ending in "*" are skipped here.
     */
    private static RowSet buildProjection(SqlSession context, RowSet table, ArrayList<RowGroup> groups, SelectColumnList cols, String[] cols_group) throws AppException {
        RowSet proj = new RowSet();
        
        RowSet result = new RowSet(table.fields);
        
        for(int i=0; i<groups.size(); i++){
            Row row = new Row();
            
            result.clear();
            //一个组数据行集，切割
            IntRecordList list = ((RowGroup)groups.get(i)).rowIds;
            for(int r=0; r<list.size(); r++) result.add(table.get(list.getInt(r)));
            
            for(int j=0; j<cols.columns.size(); j++){
                SelectItem refColumn = (SelectItem)cols.columns.get(j);
                if(!refColumn.expression.sql.endsWith("*")) {
                    
                    result.rowno = i + 1;
                    refColumn.expression.currentRow = result;
                    refColumn.expression.rowMode = 2;
                    refColumn.expression.execute(context);
                    
                    // The aggregate result is cleared when the expression text does not contain
                    // any group-by text. Matching is by plain substring, so a group name that
                    // appears inside a longer name also counts as referenced. With no GROUP BY
                    // (cols_group null) no column is referenced.
                    if(refColumn.expression.resultStyle == 4) {
                        refColumn.expression.unwrapSingleValue();
                        if(!"".equals(refColumn.expression.result) && refColumn.expression.kind == 4) {
                            
                            boolean aggr = false;
                            for(int k=0; cols_group != null && k<cols_group.length; k++) {
                                //是否引用了分组字段，未引用则清空值
                                if(cols_group[k].length() > 0 && refColumn.expression.sql.indexOf(cols_group[k])>=0) {
                                    aggr = true;
                                    break;
                                }
                            }
                            if(!aggr) {
                                refColumn.expression.result = "";
                            }
                        }
                    }
                    
                    row.set(refColumn.expression.sql, refColumn.expression.result);
                    
                    if(i==0){
                        proj.fields.add(new Field(refColumn.expression.sql, refColumn.expression.resultType));
                    }
                }
            }
            
            proj.add(row);
        }
        
        return proj;
    }
    
    /**
     * Evaluates HAVING against each group's rows, in the same group mode as buildProjection, and
     * removes failing groups from the list in place.
     */
    private static void filterGroups(SqlSession context, RowSet table, ArrayList<RowGroup> groups, String having) throws AppException{
        
        RowSet result = new RowSet(table.fields);
        
        Condition expr = new Condition(having);
        for(int i=0; i<groups.size(); i++){
            RowGroup group = (RowGroup)groups.get(i);
            result.clear();
            IntRecordList list = group.rowIds;
            for(int r=0; r<list.size(); r++) result.add(table.get(list.getInt(r)));
            
            result.rowno = i + 1;
            expr.currentRow = result;
            expr.rowMode = 2;
            if(!expr.matches(context)) {
                // Stepping i back re-examines the group that shifts into this slot, so rowno
                // counts positions among the groups kept so far.
                groups.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Partitions row positions by the value of conds[condid], recursing into the next GROUP BY
     * expression for each group of more than one row, and returns the leaf groups as one flat
     * list. At level 0 all positions of set are listed; deeper levels consume root.rowIds, leaving
     * it empty. Groups follow the order of each key's first row, and Objects.equals lets null keys
     * group together. Example: keys A, B, A, C give {0,2}, {1}, {3}.
     */
    private static ArrayList groupRows(RowSet set, RowGroup root, String[] conds, int condid) throws AppException{
        SqlExpression matcher = new SqlExpression(conds[condid]);
        ArrayList<RowGroup> result = new ArrayList<RowGroup>();
        ArrayList<RowGroup> cached = new ArrayList<RowGroup>();
        IntRecordList rows = (condid == 0?new IntRecordList():root.rowIds);
        IntRecordList buffer;
        Object key, value;
        int j;
        boolean noSubGroup;
        
        if(condid == 0) for(j=0; j<set.size(); j++) rows.appendInt(j);
            
        while(rows.size() > 0) {
            noSubGroup = true;
            //分组
            if(rows.size() > 1) {
                j = rows.getInt(0);
                matcher.currentRow = set.get(j);
                // The expression is evaluated without a session.
                matcher.execute(null);
                key = matcher.result;
                
                buffer = new IntRecordList();
                buffer.appendInt(j);
                rows.removeAt(0);

                j=0;
                while(j<rows.size()) {
                    int rcur = rows.getInt(j);
                    matcher.currentRow = set.get(rcur);
                    matcher.execute(null);
                    // Matching rows leave the pending list, so j advances only on a mismatch.
                    if(Objects.equals(key, matcher.result)) {
                        buffer.appendInt(rcur);
                        rows.removeAt(j);
                        noSubGroup = false;
                    }else{
                        j++;
                    }
                }
            }else {             //单例集合
                j = rows.getInt(0);
                matcher.currentRow = set.get(j);
                matcher.execute(null);
                key = matcher.result;
                
                buffer = new IntRecordList();
                buffer.appendInt(j);
                rows.removeAt(0);
            }
            
            RowGroup group = new RowGroup();
            group.rowIds = buffer;
            group.key = key;
            group.done = noSubGroup;
            
            //下级分组
            if(!noSubGroup && (conds.length > condid + 1)) {
                cached.addAll(groupRows(set, group, conds, condid+1));
            }else {
                cached.add(group);
            }
        }
        
        return cached;
    }
    
    /**
     * Reorders table in place: sortGroup yields sorted row positions, the rows are copied in that
     * order, and table is cleared and refilled with the same Row objects. byFieldName reads keys
     * by field name instead of evaluating each order expression. An empty table is left untouched.
     */
    public static void sortRows(RowSet table, OrderByClause orderby, boolean byFieldName) throws AppException{
        int i;
        if(table.size() > 0) {
            RowGroup group = sortGroup(table, new RowGroup(), orderby, 0, byFieldName);
            IntRecordList list = group.rowIds;
            RowSet result = new RowSet(table.fields);
            
            for(i=0; i<list.size(); i++) {
                result.add(table.get(list.getInt(i)));
            }
            table.clear();
            table.addAll(result);
        }
    }
    
    /**
     * Splits the rows into groups of equal key on the current order item and recurses into each
     * multi-row group for the next item. It then orders the groups with a selection pass and
     * concatenates their row ids back into the group passed in. Keys of any type are compared with
     * equals. Rows with equal keys on all items keep their original relative order.
     */
    private static RowGroup sortGroup(RowSet table, RowGroup group, OrderByClause orderby, int column, boolean byFieldName) throws AppException {
        boolean noSubGroup = true;
        OrderItem orderItem = (OrderItem)orderby.orderItems.get(column);
        ArrayList<RowGroup> cached = new ArrayList<RowGroup>();
        // At column 0 a fresh list of all positions is built, since the group passed from sortRows
        // is empty; deeper levels take and consume the parent group's own rowIds.
        IntRecordList rows = (column == 0?new IntRecordList():group.rowIds);
        IntRecordList buffer;
        Object key = null;
        
        int j, rcur;
        //分组
        if(column == 0) for(j=0; j<table.size(); j++) rows.appendInt(j);
            
        while(rows.size() > 0) {
            noSubGroup = true;
            //分组
            if(rows.size() > 1) {
                j = rows.getInt(0);
                // With byFieldName the value and type come straight from the row and from the
                // field named by the expression text; otherwise the expression is evaluated on the
                // row without a session.
                if(byFieldName) {
                    orderItem.expression.result = table.get(j).get(orderItem.expression.sql);
                    orderItem.expression.resultType = table.getField(orderItem.expression.sql).type;
                }else {
                    orderItem.expression.currentRow = table.get(j);
                    orderItem.expression.execute(null);
                }
                // The key type used by compare is whatever expr.resultType was left at by the last
                // evaluation. Every row is assumed to give the same type for a given order item.
                key = orderItem.expression.result;        //set the group key
                
                buffer = new IntRecordList();
                buffer.appendInt(j);
                rows.removeAt(0);

                j=0;  
                while(j<rows.size()) {
                    rcur = rows.getInt(j);
                    if(byFieldName) {
                        orderItem.expression.result = table.get(rcur).get(orderItem.expression.sql);
                        orderItem.expression.resultType = table.getField(orderItem.expression.sql).type;
                    }else {
                        orderItem.expression.currentRow = table.get(rcur);
                        orderItem.expression.execute(null);
                    }
                    
                    if(Objects.equals(key, orderItem.expression.result)) {
                        buffer.appendInt(rcur);
                        rows.removeAt(j);
                        noSubGroup = false;
                    }else{
                        j++;
                    }
                }
            }else {             //单例集合
                j = rows.getInt(0);
                if(byFieldName) {
                    orderItem.expression.result = table.get(j).get(orderItem.expression.sql);
                    orderItem.expression.resultType = table.getField(orderItem.expression.sql).type;
                }else {
                    orderItem.expression.currentRow = table.get(j);
                    orderItem.expression.execute(null);
                }
                key = orderItem.expression.result;            //set the group key
                
                buffer = new IntRecordList();
                buffer.appendInt(j);
                rows.removeAt(0);
            }
            
            RowGroup newgroup = new RowGroup();
            newgroup.rowIds = buffer;
            newgroup.key = key;
            newgroup.done = noSubGroup;
            
            cached.add(newgroup);
        }
        
        // Only groups holding more than one row (done false) are sorted on the next item; each
        // returned group is the same object with its rowIds now in sorted order.
        if(orderby.orderItems.size() > column + 1) {
            RowGroup subgroup;
            for(j=0; j<cached.size(); j++) {
                subgroup = (RowGroup)cached.get(j);
                if(!subgroup.done) {
                    cached.set(j, sortGroup(table, subgroup, orderby, column+1, byFieldName));
                }
            }
        }
        
        int k;
        RowGroup subgroup;
        // Selection pass: for each position j the extreme key among the later groups is swapped
        // into j, smallest when ascending and largest when descending. Example ascending keys 3,
        // 1, 2: j=0 swaps in 1 giving 1, 3, 2; j=1 swaps in 2 giving 1, 2, 3.
        if(cached.size() > 1) {
            for(j=0; j<cached.size(); j++) {
                k = -1;
                subgroup = (RowGroup)cached.get(j);
                for(int k2=j+1; k2<cached.size(); k2++) {
                    RowGroup subgroup2 = (RowGroup)cached.get(k2);
                    if(orderItem.ascending && (SqlOperators.compare(subgroup.key, subgroup2.key, orderItem.expression.resultType) > 0) ) {
                        k = k2;
                        subgroup = subgroup2;
                    }else if((!orderItem.ascending) && (SqlOperators.compare(subgroup.key, subgroup2.key, orderItem.expression.resultType) < 0) ) {
                        k = k2;
                        subgroup = subgroup2;
                    }
                }
                if(k > -1) {
                    RowGroup subgroup2 = (RowGroup)cached.get(j);

                    //交换两个分组的位置
                    cached.set(j, (RowGroup)cached.get(k));
                    cached.set(k, subgroup2);
                }
            }
        }
        
        // group.rowIds is rebuilt as the concatenation of the ordered groups' positions; at deeper
        // levels it is the list already emptied by the grouping loop.
        group.rowIds.clear();
        for(j=0; j<cached.size(); j++) {
            subgroup = (RowGroup)cached.get(j);
            group.rowIds.appendList(subgroup.rowIds);
        }
        
        return group;
    }
    

    /**
     * Builds a new set holding only the requested columns, with the field list taken while
     * handling the first row. "*" copies every field and value. "t.*" copies fields whose name
     * starts with "t." or contains ".t.". Any other item copies the value of the field whose name
     * equals the item text exactly, under the item's alias and with that field's type. If no field
     * matches, the item is evaluated on the source row, with rowno set to the row's 1-based
     * position.
     */
    public static RowSet project(SqlSession context, RowSet table, SelectColumnList cols) throws AppException{
        RowSet result = new RowSet();
        int j, i;
        Field field = null;
        
        
        if(table.size() > 0) {
            
            for(i=0; i<table.size(); i++) {         //i行号
                Row row = new Row();

                Row source = table.get(i);
                for(j=0; j<cols.columns.size(); j++){
                    SelectItem refColumn = (SelectItem)cols.columns.get(j);
                    if(!refColumn.expression.sql.equals("*")) {
                        if(refColumn.expression.sql.endsWith(".*")) {
                            String tableName = refColumn.expression.sql.substring(0, refColumn.expression.sql.length()-2);
                            for(int f=0; f<table.fields.size(); f++) {
                                field = (Field)table.fields.get(f);
                                if(field.name.startsWith(tableName+".") || (field.name.indexOf("."+tableName+".") > 0)) {
                                    if(i==0) {
                                        result.fields.add(field);
                                    }
                                    row.set(field.name, source.get(field.name));
                                }
                            }
                        }else {                   
                            // field stays non-null only when an exact name match breaks the loop,
                            // since each mismatch resets it.
                            for(int f=0; f<table.fields.size(); f++) {
                                field = (Field)table.fields.get(f);
                                if(field.name.equals(refColumn.expression.sql)) {
                                    break;
                                }else {
                                    field = null;
                                }
                            }
                            if(field !=null) {
                                row.set(refColumn.getAlias(), source.get(field.name));
                                if(i==0) {
                                    result.fields.add(new Field(refColumn.getAlias(), field.type));
                                }
                                    
                            }else {
                                source.rowno = i + 1;
                                refColumn.expression.currentRow = source;
                                refColumn.expression.execute(context);
                                row.set(refColumn.getAlias(), refColumn.expression.result);
                                if(i==0){
                                    result.fields.add(new Field(refColumn.getAlias(), refColumn.expression.resultType));
                                }
                            }
                        }
                    }else {
                        if(i==0) result.fields.addAll(table.fields);
                        
                        row.data.putAll(source.data);
                    }
                }
                
                result.add(row);
            }
            
            return result;
        }else {     //空集合，
            
            // With no rows the field list is still built so the result keeps its shape; here "t.*"
            // matches by prefix only, and items naming no field are typed VARCHAR without
            // evaluation.
            for(j=0; j<cols.columns.size(); j++){
                SelectItem refColumn = (SelectItem)cols.columns.get(j);
                if(!refColumn.expression.sql.equals("*")) {
                    if(refColumn.expression.sql.endsWith(".*")) {
                        String tableName = refColumn.expression.sql.substring(0, refColumn.expression.sql.length()-2);
                        for(int f=0; f<table.fields.size(); f++) {
                            field = (Field)table.fields.get(f);
                            if(field.name.startsWith(tableName+".")) {
                                result.fields.add(field);
                            }
                        }
                    }else {                   
                        for(int f=0; f<table.fields.size(); f++) {
                            field = (Field)table.fields.get(f);
                            if(field.name.equals(refColumn.expression.sql)) {
                                break;
                            }else {
                                field = null;
                            }
                        }
                        if(field !=null) {
                            result.fields.add(new Field(refColumn.getAlias(), field.type));
                        }else {
                            result.fields.add(new Field(refColumn.getAlias(), Types.VARCHAR));
                        }
                    }
                }else {
                    result.fields.addAll(table.fields);
                }
            }
            
            return result;
        }
    }
    
    //================================ 行级运算 ===============================
    public static void applyEach(SqlSession context, RowSet set, HashMap exprs) throws AppException{
        
        // Applies the same expression map to every row of set in place.
        for(int i=0; i<set.size(); i++){
            Row row = set.get(i);
            
            applyToRow(context, row, exprs);
        }
    }
    
    /**
     * Evaluates each expression with the row as its current row and writes the result into the row
     * under the map key. HashMap iteration order is unspecified, and each result is stored before
     * the next expression runs, so an expression reading another entry's target column may see
     * either the old or the new value.
     */
    public static void applyToRow(SqlSession context, Row row, HashMap exprs) throws AppException {
        
        String key;
        SqlExpression expr;
        
        Iterator keys = exprs.keySet().iterator();
        while(keys.hasNext()){
            key = (String)keys.next();
            expr = (SqlExpression)exprs.get(key);
            expr.currentRow = row;       				//执行对象
            expr.execute(context);                   //执行计算
            row.set(key, expr.result);
        }
    }

}
