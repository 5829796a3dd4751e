/*
 * Models one table's field list and runs insert, delete and update, with triggers around them. A
 * null or auto-committing session goes straight to the storage hooks (selectRows, insertRow,
 * deleteRows, updateRow). Any other session is written into per-session buffers keyed by session
 * name: pendingRows holds stored rows the session has deleted or replaced, and snapshotRows holds
 * rows it has added or produced. selectMerged reads the stored rows through those buffers.
 * commitPending rewrites the whole table from that merge, and discardPending just drops the
 * buffers. Rows that another session holds in pendingRows block delete and update through
 * checkLockedRows.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.BeanGenerator;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Table {
	public String tableName;
	public Schema schema;
	public ArrayList fields;
	public boolean readOnly=false;
	/**
	 * Trigger objects run in list order around each insert, delete and update that goes through
	 * the trigger loops; removeTrigger drops entries by name.
	 */
	public ArrayList triggers=new ArrayList();
	public FieldList info;
	public ArrayList dependents;
	public ArrayList references;
	public ArrayList constraints;
	
	//按会话名保存：未提交会话中从源表移除的纪录
	private HashMap pendingRows=new HashMap();
	//按会话名保存：未提交会话中新增的纪录
	private HashMap snapshotRows=new HashMap();
	//返回字段列表，前缀非空时字段名加上前缀
	protected ArrayList prefixedFields(String prefix) {
		// With a prefix such as "t", a field "id" becomes a new Field "t.id" of the same type; the
		// other branch returns a shallow copy of the list, so its Field objects are still the
		// table's own.
		if (prefix!=""){
			ArrayList result=new ArrayList();
			for (int i=0;i<this.fields.size();i++){
				Field	field=(Field)this.fields.get(i);
				result.add(new Field(prefix+"."+field.name,field.type));
			}
			return result;
		}
		else
			return (ArrayList)this.fields.clone();
	}
	/**
	 * Leaves schema null, so nothing is registered and checkWritable depends only on readOnly.
	 */
	public Table(){
		this.tableName="";
		this.fields=new ArrayList();
	}
	public Table(String tableName,Schema schema){
		this(tableName,schema,new ArrayList());
	}
	public Table(String tableName, Schema schema, ArrayList fields){
		this.tableName=tableName;
		this.schema=schema;
		this.fields=fields;
		// The fields list is kept by reference, so later addFields, removeFields and renameFields
		// also change the list the caller passed in.
		if (schema!=null)
			schema.addTable(this);
	}
	protected RowSet selectAll(SqlSession conn) throws AppException{
		return selectRows(conn,"","");
	}
	protected RowSet selectBy(SqlSession conn,String whereClause) throws AppException{
		return selectRows(conn,"",whereClause);
	}
	/**
	 * In this class no rows are read: the result is an empty RowSet over fields, and every lookup
	 * in selectAll, selectBy, selectMerged, delete, update, commitPending and checkLockedRows goes
	 * through here.
	 */
	protected RowSet selectRows(SqlSession conn, String alias,String whereClause) throws AppException {
		RowSet result=new RowSet(fields);
		return result;
	}
	
	/**
	 * Reports one row written without storing anything here; insertRows calls it once per row and
	 * drops the result.
	 */
	protected int insertRow(SqlSession conn,HashMap values) throws AppException{
		return 1;
	}
	protected void insertRows(SqlSession conn,RowSet rows) throws AppException{
		for (int i=0;i<rows.size();i++){
			insertRow(conn,rows.get(i).data);
		}
	}
	/**
	 * Returns 0 here; delete passes this count on in its auto-commit path, and commitPending calls
	 * it with an empty where clause, the same clause selectAll uses to read every row.
	 */
	protected int deleteRows(SqlSession conn,String statement) throws AppException {
		return 0;
	}
	
	protected int updateRow(SqlSession conn,HashMap assignments,String whereClause) throws AppException{
		return 0;
	}
	/**
	 * Table order_item gives class OrderItemBean in package com.hg.db, and the bean shares the
	 * table's field list rather than a copy; any failure in writeFile is rethrown as AppException
	 * with the cause kept.
	 */
	public static void generateBean(Table tableModel) throws AppException{
		BeanGenerator bg=new BeanGenerator();
		bg.packageName="com.hg.db";
		bg.className=toCamelCase(tableModel.tableName)+"Bean";
		bg.beanName=bg.className;
		bg.fields=tableModel.fields;
		try {
			bg.writeFile();
		} catch (Exception e) {
			throw new AppException("编码错误",e);
		}
	}
	private static String toCamelCase(String name) {
		String result="";
		String[] words=name.split("_");
		for (int i=0;i<words.length;i++){
			// Upper-cases the first letter of each underscore-separated part and lower-cases the
			// rest, so "ORDER_item" gives "OrderItem"; each part needs at least one character, or
			// substring(0,1) throws.
			result+=words[i].substring(0,1).toUpperCase()+words[i].substring(1).toUpperCase().toLowerCase();
		}
		return result;
	}
	
	private RowSet getPendingRows(SqlSession conn) {
		// Creates and stores an empty buffer the first time a session name is seen, or after
		// commitPending or discardPending stored null, so callers always get a non-null RowSet;
		// conn must be non-null.
		RowSet result=(RowSet)this.pendingRows.get(conn.sessionName);
		if (result==null){
			result=new RowSet(this.fields);
			this.pendingRows.put(conn.sessionName, result);
		}
		return result;
	}
	private RowSet getSnapshotRows(SqlSession conn) {
		RowSet result=(RowSet)this.snapshotRows.get(conn.sessionName);
		if (result==null){
			result=new RowSet(this.fields);
			this.snapshotRows.put(conn.sessionName, result);
		}
		return result;
	}
	private void setPendingRows(SqlSession conn,RowSet rowSet) {
		// Replaces the session's buffer outright; null, as commitPending and discardPending pass,
		// keeps the key with a null value, which getPendingRows and checkLockedRows both treat as
		// empty.
		this.pendingRows.put(conn.sessionName, rowSet);
	}
	private void setSnapshotRows(SqlSession conn,RowSet rowSet) {
		this.snapshotRows.put(conn.sessionName,rowSet);
	}
	/**
	 * In a pending session the result is the database rows minus rows this session deleted, plus
	 * this session's buffered inserts that match the where clause; buffered rows come after the
	 * database rows.
	 */
	public RowSet selectMerged(SqlSession conn, String alias,String whereClause) throws AppException {
		// Only a non-null session that is not auto-committing reaches the buffers, which need
		// conn.sessionName.
		if (conn==null || conn.isAutoCommit())
			return this.selectRows(conn, alias,whereClause);
		//执行查询
		RowSet	selectResult=this.selectRows(conn, alias,whereClause);
		//排除临时删除纪录
		RowSet	result=RowSetOps.except(selectResult,this.getPendingRows(conn));
		//追加临时插入纪录
		result=RowSetOps.appendRows(result,	RowSetOps.filter(conn,this.getSnapshotRows(conn),whereClause));
		return result;
	}
	private void checkWritable() throws AppException {
		// Checked first by insert, insertBatch, delete and update: once the owning schema is
		// initialized, or readOnly is set, each of them throws before any trigger runs.
		if ((this.schema!=null && this.schema.initialized) || this.readOnly)
			throw new AppException ("只读数据集不允许修改");
	}
	public int insert(SqlSession conn,HashMap values) throws AppException{
		checkWritable();
		// Direct path: beforeInsert triggers run, then insertRow, then afterInsert triggers, all
		// on one Row built from values. If a beforeInsert trigger throws, nothing is written; if
		// an afterInsert trigger throws, the row is already stored. Only the trigger exception's
		// message goes into the AppException.
		if (conn==null || conn.isAutoCommit()) {
			if (this.triggers.size()>0) {
				Row	row=new Row(this.fields, values);
				for (int i=0;i<this.triggers.size();i++){
					Trigger trigger=(Trigger)this.triggers.get(i);
					try {
						trigger.beforeInsert(new DbConn(conn),row);
					} catch (Exception e) {
						throw new AppException("触发器"+trigger.name+"执行失败:"+e.getMessage());
					}
				}
				this.insertRow(conn, values);
				for (int i=0;i<this.triggers.size();i++){
					Trigger trigger=(Trigger)this.triggers.get(i);
					try {
						trigger.afterInsert(new DbConn(conn),row);
					} catch (Exception e) {
						throw new AppException("触发器"+trigger.name+"执行失败:"+e.getMessage());
					}
				}
				return 1;
			} else {
				this.insertRow(conn, values);
				return 1;
			}
		}
		// Buffered path: same trigger order, but the values are appended to this session's
		// snapshotRows instead of being stored; the buffered Row is built from values alone, not
		// the Row the triggers received. Returns 1 either way.
		Row	row=new Row(this.fields, values);
		for (int i=0;i<this.triggers.size();i++){
			Trigger trigger=(Trigger)this.triggers.get(i);
			try {
				trigger.beforeInsert(new DbConn(conn),row);
			} catch (Exception e) {
				throw new AppException("触发器"+trigger.name+"执行失败:"+e.getMessage());
			}
		}
		this.getSnapshotRows(conn).add(new Row(values));
		for (int i=0;i<this.triggers.size();i++){
			Trigger trigger=(Trigger)this.triggers.get(i);
			try {
				trigger.afterInsert(new DbConn(conn),row);
			} catch (Exception e) {
				throw new AppException("触发器"+trigger.name+"执行失败:"+e.getMessage());
			}
		}
		return 1;
	}
	public void insertBatch(SqlSession conn, RowSet rowSetInserted) throws AppException {
		checkWritable();
		// Each row gets all beforeInsert triggers before any row is written, so a failing trigger
		// leaves the whole batch unwritten; afterInsert runs per row only after insertRows has
		// handled them all.
		if (conn==null || conn.isAutoCommit()) {
			if (this.triggers.size()>0) {
				//触发器BeforeInsert过程
				for (int i=0;i<rowSetInserted.size();i++){
					Row row=rowSetInserted.get(i);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.beforeInsert(new DbConn(conn),row);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程beforeInsert执行失败:"+e.getMessage());
						}
					}
				}
				this.insertRows(conn, rowSetInserted);
				//触发器afterInsert过程
				for (int i=0;i<rowSetInserted.size();i++){
					Row row=rowSetInserted.get(i);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.afterInsert(new DbConn(conn),row);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程afterInsert执行失败执行失败:"+e.getMessage());
						}
					}
				}
				return;
			}else {
				//没有触发器，直接执行
				this.insertRows(conn, rowSetInserted);
				return;
			}
		}
		//会话没有提交的话，先保存在SnapshotRows，后续用于连接提交
		if (this.triggers.size()>0) {
			//触发器BeforeInsert过程
			for (int i=0;i<rowSetInserted.size();i++){
				Row row=rowSetInserted.get(i);
				for (int j=0;j<this.triggers.size();j++){
					Trigger trigger=(Trigger)this.triggers.get(j);
					try {
						trigger.beforeInsert(new DbConn(conn),row);
					} catch (Exception e) {
						throw new AppException("触发器"+trigger.name+"过程beforeInsert执行失败:"+e.getMessage());
					}
				}
			}
		}
		//保存在SnapshotRows列表中
		this.setSnapshotRows(conn, RowSetOps.appendRows(this.getSnapshotRows(conn),rowSetInserted));
		// The rows are already in the buffer here, stored as the set appendRows returned, so
		// afterInsert sees them buffered; a beforeInsert failure above leaves the buffer
		// untouched.
		if (this.triggers.size()>0) {
			//触发器afterInsert过程
			for (int i=0;i<rowSetInserted.size();i++){
				Row row=rowSetInserted.get(i);
				for (int j=0;j<this.triggers.size();j++){
					Trigger trigger=(Trigger)this.triggers.get(j);
					try {
						trigger.afterInsert(new DbConn(conn),row);
					} catch (Exception e) {
						throw new AppException("触发器"+trigger.name+"过程afterInsert执行失败执行失败:"+e.getMessage());
					}
				}
			}
		}
	}
	public int delete(SqlSession conn, String whereClause) throws AppException {
		this.checkWritable();
		// The lock check comes before either path, so rows matching the clause that another
		// session holds in pendingRows block even an auto-commit delete.
		this.checkLockedRows(conn, whereClause);
		if (conn==null || conn.isAutoCommit()) {
			if (this.triggers.size()>0) {
				// Matching rows are read before deleteRows so afterDelete can still receive them;
				// the returned count comes from deleteRows, not from this set.
				RowSet rowSet=this.selectRows(conn,"",whereClause);
				for (int i=0;i<rowSet.size();i++){
					Row row=rowSet.get(i);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.beforeDelete(new DbConn(conn),row);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程beforeDelete执行失败:"+e.getMessage());
						}
					}
				}
				int count=this.deleteRows(conn, whereClause);
				for (int i=0;i<rowSet.size();i++){
					Row row=rowSet.get(i);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.afterDelete(new DbConn(conn),row);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程afterDelete执行失败:"+e.getMessage());
						}
					}
				}
				return count;
			} else {
				return this.deleteRows(conn, whereClause);
			}
		}
		//会话没有提交
		RowSet realRows=this.selectRows(conn,"",whereClause);
		// Only stored matches this session has not already hidden count, plus buffered inserts
		// that match the clause; with 3 stored matches, 1 already pending and 2 buffered matches,
		// realRows has 2 and the method returns 4.
		RowSet pendingRows=this.getPendingRows(conn);
		//计算实际纪录
		realRows=RowSetOps.except(realRows,	pendingRows);
		RowSet snapshotRows=this.getSnapshotRows(conn);
		RowSet snapshotFilterResult=RowSetOps.filter(conn,snapshotRows,whereClause);
		for (int i=0;i<realRows.size();i++){
			Row row=realRows.get(i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.beforeDelete(new DbConn(conn),row);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程beforeDelete执行失败:"+e.getMessage());
				}
			}
		}
		for (int i=0;i<snapshotFilterResult.size();i++){
			Row row=snapshotFilterResult.get(i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.beforeDelete(new DbConn(conn),row);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程beforeDelete执行失败:"+e.getMessage());
				}
			}
		}
		// Stored rows are hidden by adding them to pendingRows, while matching buffered rows are
		// simply removed from snapshotRows, as they were never stored; both trigger phases handle
		// realRows first, then buffered rows.
		this.setPendingRows(conn,RowSetOps.union(pendingRows,	realRows));
		this.setSnapshotRows(conn, RowSetOps.filterNot(conn, snapshotRows,whereClause));
		for (int i=0;i<realRows.size();i++){
			Row row=realRows.get(i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.afterDelete(new DbConn(conn),row);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程afterDelete执行失败:"+e.getMessage());
				}
			}
		}
		for (int i=0;i<snapshotFilterResult.size();i++){
			Row row=snapshotFilterResult.get(i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.afterDelete(new DbConn(conn),row);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程afterDelete执行失败:"+e.getMessage());
				}
			}
		}
		return realRows.size()+snapshotFilterResult.size();
	}
	public int update(SqlSession conn, HashMap assignments,String whereClause) throws AppException {
		checkWritable();
		checkLockedRows(conn, whereClause);
		if (conn==null || conn.isAutoCommit()) {
			// With triggers, the update is done as deleteRows on the clause followed by insertRows
			// of the changed copies, and the count returned is the number of rows read before the
			// change.
			if (this.triggers.size()>0) {
				//查询出行集合
				RowSet rowSet=this.selectRows(conn,"",whereClause);
				//创建新行数据列表
				RowSet newRowSet=new RowSet(this.fields);
				//遍历，更新一一更新,执行前置触发器
				for (int i=0;i<rowSet.size();i++){
					Row row=rowSet.get(i);
					Row newRow=new Row(row.fields);
					// Cloning gives newRow its own shallow copy of the map, so the assignments
					// applied to newRow do not go into row's map, and triggers get old and new
					// values side by side.
					newRow.data=(HashMap)row.data.clone();
					RowSetOps.applyToRow(conn,newRow,assignments);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.beforeUpdate(new DbConn(conn),row,newRow);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程beforeUpdate执行失败:"+e.getMessage());
						}
					}
					newRowSet.add(newRow);
				}
				//删除原行
				this.deleteRows(conn, whereClause);
				//插入新行
				this.insertRows(conn, newRowSet);
				//执行后置触发器
				for (int i=0;i<rowSet.size();i++){
					Row row=rowSet.get(i);
					Row newRow=newRowSet.get(i);
					for (int j=0;j<this.triggers.size();j++){
						Trigger trigger=(Trigger)this.triggers.get(j);
						try {
							trigger.afterUpdate(new DbConn(conn),row,newRow);
						} catch (Exception e) {
							throw new AppException("触发器"+trigger.name+"过程afterUpdate执行失败:"+e.getMessage());
						}
					}
				}
				return rowSet.size();
			} else {
				// Without triggers, updateRow does the work and its count is returned.
				return this.updateRow(conn, assignments, whereClause);
			}
		}
		//会话没有提交的话，原纪录记入PendingRows，更新后的纪录保存在SnapshotRows
		RowSet realRows=this.selectRows(conn,"",whereClause);
		// The clause is matched against values before the assignments, on stored rows not yet
		// hidden by this session and on this session's buffered rows.
		RowSet pendingRows=this.getPendingRows(conn);
		realRows=RowSetOps.except(realRows,pendingRows);
		RowSet snapshotRows=this.getSnapshotRows(conn);
		RowSet snapshotFilterResult=RowSetOps.filter(conn,snapshotRows,whereClause);
		// newRows holds the changed stored rows first, then the changed buffered rows; the
		// afterUpdate loops rely on that layout, so with 2 stored and 3 buffered matches, buffered
		// match 1 pairs with newRows.get(3).
		RowSet newRows=new RowSet(this.fields);
		for (int i=0;i<realRows.size();i++){
			Row row=realRows.get(i);
			Row newRow=new Row(row.fields);
			newRow.data=(HashMap)row.data.clone();
			RowSetOps.applyToRow(conn,newRow,assignments);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.beforeUpdate(new DbConn(conn),row,newRow);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程beforeUpdate执行失败:"+e.getMessage());
				}
			}
			newRows.add(newRow);
		}
		for (int i=0;i<snapshotFilterResult.size();i++){
			Row row=snapshotFilterResult.get(i);
			Row newRow=new Row(row.fields);
			newRow.data=(HashMap)row.data.clone();
			RowSetOps.applyToRow(conn,newRow,assignments);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.beforeUpdate(new DbConn(conn),row,newRow);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程beforeUpdate执行失败:"+e.getMessage());
				}
			}
			newRows.add(newRow);
		}
		// Originals of stored rows are hidden through pendingRows, and in snapshotRows the
		// matching buffered rows are replaced by all of newRows, so changed stored rows live on as
		// buffered inserts until commit.
		this.setPendingRows(conn,RowSetOps.union(pendingRows,realRows));
		//重写SnapshotRows
		this.setSnapshotRows(conn, RowSetOps.appendRows(RowSetOps.filterNot(conn,snapshotRows,whereClause), newRows));
		for (int i=0;i<realRows.size();i++){
			Row row=realRows.get(i);
			Row newRow=newRows.get(i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.afterUpdate(new DbConn(conn),row,newRow);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程afterUpdate执行失败:"+e.getMessage());
				}
			}
		}
		for (int i=0;i<snapshotFilterResult.size();i++){
			Row row=snapshotFilterResult.get(i);
			Row newRow=newRows.get(realRows.size()+i);
			for (int j=0;j<this.triggers.size();j++){
				Trigger trigger=(Trigger)this.triggers.get(j);
				try {
					trigger.afterUpdate(new DbConn(conn),row,newRow);
				} catch (Exception e) {
					throw new AppException("触发器"+trigger.name+"过程afterUpdate执行失败:"+e.getMessage());
				}
			}
		}
		// Counts stored plus buffered matches.
		return newRows.size();
	}
	public void onRowMapLoaded(HashMap valueMap){
		
	}
	
	public void onRowsLoaded(RowSet rowSet) {
		
	}
	public void addFields(ArrayList newFields) throws AppException {
		// Appends to the list the table holds; no check is made for names already present.
		this.fields.addAll(newFields);
	}
	public void removeFields(ArrayList removeFields) throws AppException {
		// For each entry only the first field with an equal name is removed; names the table lacks
		// are ignored.
		for (int i=0;i<removeFields.size();i++){
			Field removeField=(Field)removeFields.get(i);
			for (int j=0;j<this.fields.size();j++){
				Field field=(Field)this.fields.get(j);
				if (removeField.name.equals(field.name)){
					this.fields.remove(j);
					break;
				}
			}
		}
	}
	public void renameFields(ArrayList renameFields) throws AppException {
		for (int i=0;i<renameFields.size();i++){
			Field renameField=(Field)renameFields.get(i);
			// Each entry's name must read "from,to", such as "qty,quantity", or index [1] throws.
			// On a match the entry object itself, renamed to "quantity", replaces the old Field,
			// so its type takes over and the caller's object is changed; unmatched entries keep
			// their name.
			String fromName=renameField.name.split(",")[0];
			String toName=renameField.name.split(",")[1];
			for (int j=0;j<this.fields.size();j++){
				if (fromName.equals(((Field)this.fields.get(j)).name)){
					renameField.name=toName;
					this.fields.set(j, renameField);
					break;
				}
			}
		}
	}
	
	public void commitPending(SqlSession conn) throws AppException {
		RowSet snapShotRows=this.getSnapshotRows(conn);
		RowSet pendingRows=this.getPendingRows(conn);
		// Nothing happens unless this session buffered something. Otherwise the table is rebuilt:
		// all stored rows minus pendingRows, with snapshotRows appended, are written back after
		// deleteRows clears it. Both buffers are then set to null, so the next access starts
		// empty; conn must be non-null.
		if (snapShotRows.size()>0 || pendingRows.size()>0){
			RowSet realRows=this.selectAll(conn);
			realRows=RowSetOps.except(realRows, pendingRows);
			realRows=RowSetOps.appendRows(realRows, snapShotRows);
			this.deleteRows(conn, "");
			this.insertRows(conn, realRows);
			this.setPendingRows(conn,null);
			this.setSnapshotRows(conn, null);
		}
	}
	public void discardPending(SqlSession conn) throws AppException {
		// Drops both buffers without reading or writing stored rows, so rows they hid are visible
		// again and no longer lock other sessions.
		this.setSnapshotRows(conn, null);
		this.setPendingRows(conn,null);
	}
	public void removeTrigger(String triggerName){
		// Removes only the first trigger with that name; an unknown name leaves the list
		// unchanged.
		for (int j=0;j<this.triggers.size();j++){
			Trigger trigger=(Trigger)this.triggers.get(j);
			if (trigger.name.equals(triggerName)){
				this.triggers.remove(j);
				break;
			}
		}
	}
	private void checkLockedRows(SqlSession session,String whereClause) throws AppException {
		// A null session skips the check. Otherwise rows matching the clause are read once, and
		// only if another session has non-null pendingRows; any row there that equals one of them,
		// by Row.equals, throws AppException. This session's own buffers and every session's
		// snapshotRows never lock.
		if (session==null)
			return;
		RowSet rowSet=null;
		for (String otherSessionName : (Set<String>) this.pendingRows.keySet()){
			if (!otherSessionName.equals(session.sessionName)){
				RowSet lockedRows=(RowSet)this.pendingRows.get(otherSessionName);
				if (lockedRows!=null){
					if (rowSet==null)
						rowSet=this.selectRows(session, "", whereClause);
					for (int i=0;i<lockedRows.size();i++){
						Row row1=lockedRows.get(i);
						for (int j=0;j<rowSet.size();j++){
							Row row2=rowSet.get(j);
							if (row1.equals(row2))
								throw new AppException("将要修改的数据被连接"+otherSessionName+"锁定");
						}
					}
				}
			}
		}
	}
}
