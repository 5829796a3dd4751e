/*
 * Node of a doubly linked block chain: file slot, bytes, value weight, fill length and first-value
 * offset.
 */
package com.hg.db;

public class DataBlock {
	public int index;
	public byte[] data;
	public float weight = 0;
	public DataBlock next;
	public DataBlock prev;
	public short used = 0;
	public short mark = 0;
	public DataBlock(int index){
		this.index = index;
	}
}
