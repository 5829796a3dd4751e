/*
 * Int-typed front end over an INTEGER-column TempRecordList: ints are boxed to Integer on the way
 * in and unboxed on the way out, so each is stored as four big-endian bytes.
 */
package com.hg.db;

import com.hg.core.AppException;

import java.sql.Types;

public class IntRecordList extends TempRecordList{
	public IntRecordList() {
		super(Types.INTEGER);
	}
	public void appendInt(int value) throws AppException {
		super.append(new Integer(value));
	}
	
	public void setInt(int index, int value) throws AppException {
		super.set(index,new Integer(value));
	}
	
	public int getInt(int index) throws AppException {
		return ((Integer)super.get(index)).intValue();
	}
	
	/**
	 * Copies by reading each value through the source's get, so the source pages its own windows.
	 */
	public void appendList(IntRecordList values) throws AppException {
		super.appendAll(values);
	}
	
	public void removeAt(int index) throws AppException {
		super.removeAt(index);
	}
	
	public int size() {
		return super.size();
	}
	
	public void clear() throws AppException {
		super.clear();  
	}
	
}
