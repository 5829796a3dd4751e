/*
 * Keeps a table of rows mostly on disk. A window of decoded Row objects starting at row cacheStart
 * stays in memory, and the rest lie serialized in fixed-size blocks of a random-access file.
 * Blocks form a doubly linked chain in row order, each with its used bytes, the offset of its
 * first row start and a weight in half rows, so summing weights locates any row. ensureCached
 * swaps windows and first calls flushCache when the window changed, which splices the rewritten
 * rows between the bytes kept before and after the old window. writeRowSet saves the chain and
 * free list, and the path constructor reloads them.
 */
package com.hg.db;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.core.Converter;
import com.hg.core.ValueConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class RowSet
{
	/**
	 * Rows decoded per window load. Once the window holds maxCacheSize rows the next access
	 * reloads it, so inserts can grow it from 100 to 120 rows.
	 */
	private static int minCacheSize = 100;
	private static int maxCacheSize = 120;
	/**
	 * Bytes per block and the file stride: block n starts at byte n × blockSize, so block 3 starts
	 * at 12288.
	 */
	private static short blockSize = 4 * 1024;
	/**
	 * Blocks added per file growth: 1024 × 4096 bytes extends the file by 4 MiB.
	 */
	private static int spaceBlockCount = 1024;
	private static String tmpPath = System.getProperty("java.io.tmpdir");
	
	private static int nextFileId = 0;	
	
	public ArrayList fields;
	
	private ArrayList rows = new ArrayList();
	private int rowCount;
	private int cacheStart = 0; // index of the first cached row
	/**
	 * Set by add, remove and Row.set; tells ensureCached and writeRowSet to flush the window
	 * first.
	 */
	private boolean modified = false;
	/**
	 * Assigned on first use and kept by clear, so the same file name is reused after clearing.
	 */
	private int fileId = -1;
	private String customPath;
		
	private RandomAccessFile dataFile;
	/**
	 * Descriptors of allocated blocks outside the chain, taken from the front by useFreeBlock.
	 */
	private LinkedList freeBlocks;
	private int blockCount = 0;
	private DataBlock headBlock;
	private DataBlock curBlock,  // block being read or written
				 tailBlock,  // block where the cached rows end
				 firstCached; // block where the cached rows start
	// row counts in half steps: a row's begin and end each add 0.5
	private float curPos,
	      savedPos,
		  tailPos;
		  
	/**
	 * Byte offsets: the cursor within curBlock, the window start within firstCached and the window
	 * end within tailBlock.
	 */
	private short curOffset,
				  savedOffset,
				  tailOffset;
	
	public int rowno;
		
	/**
	 * Allocates under the class lock, so two sets created at once get distinct ids.
	 */
	private int allocFileId()
	{
		synchronized(RowSet.class)
		{
			if(fileId < 0)
				fileId = nextFileId++;
		}
		return fileId;
	}
	
	private String dataFilePath()
	{
		return new StringBuffer(basePath()).append(".dat").toString();
	}
	
	/**
	 * For process id 4321 and file id 0 a temp path is tmpdir plus "4321_0". A custom path is used
	 * as given, and the ".dat", ".lbk" and ".fbk" suffixes are appended to either.
	 */
	private String basePath()
	{
		if(customPath == null)
		{
			String tmp = tmpPath;
			if(!tmp.endsWith("\\") && !tmp.endsWith("/"))
				tmp += File.separator;
			// the process id keeps two programs sharing the folder apart
			return new StringBuffer(tmp).append(ProcessHandle.current().pid()).append('_').append(allocFileId()).toString();
		}
		else
			return customPath;
	}
	
	private void writeBlock(DataBlock bk) throws AppException
	{
		try{
			dataFile.seek(bk.index * blockSize);
			dataFile.write(bk.data);
		}
		catch(Exception e)
		{
			throw new AppException(new StringBuffer("\u5199\u5165\u6570\u636e\u5757\u5931\u8d25:").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Takes the first free block, growing the file if none are left, and gives it a zeroed buffer.
	 * With no chain yet it becomes the head. Otherwise it is linked directly after curBlock, ahead
	 * of whatever followed, which lets flushCache insert rows mid-chain. The cursor restarts at
	 * offset 0 with weight 0.
	 */
	private void useFreeBlock() throws AppException
	{
		if(freeBlocks == null)
			freeBlocks = new LinkedList();
		if(freeBlocks.size() == 0)
			allocBlocks();		
		
		DataBlock bk = (DataBlock)freeBlocks.get(0);
		bk.next = null;
		bk.data = new byte[blockSize];		
		bk.used = blockSize;
		bk.mark = 0;
		bk.weight = 0;
		if(headBlock == null)
		{
			headBlock = bk;
			curBlock = headBlock;
		}
		
		if(bk != curBlock)
		{
			bk.prev = curBlock;
			if(curBlock.next != null)
			{
				bk.next = curBlock.next;
				curBlock.next.prev = bk;
			}
			curBlock.next = bk;
			curBlock = bk;
		}
		
		curOffset = 0;
		curPos = 0;		
		
		freeBlocks.remove(0);
	}
	
	/**
	 * Extends the file by spaceBlockCount zero-filled blocks, starting at index blockCount, and
	 * lists a descriptor for each one as free.
	 */
	private void allocBlocks() throws AppException
	{
		byte[] buf = new byte[blockSize];
		
		try
		{
			DataBlock bk = null;
			openDataFile();
			dataFile.seek(blockCount * blockSize);
			for(int i = 0; i < spaceBlockCount; i++)
			{
				dataFile.write(buf);
				bk = new DataBlock(blockCount++);
				bk.used = blockSize;
				freeBlocks.add(bk);
			}
		}
		catch(Exception e)
		{
			throw new AppException(new StringBuffer("\u5206\u914d\u6570\u636e\u7a7a\u95f4\u5931\u8d25:").append(e.getMessage()).toString());
		}
	}	
	
	private void openDataFile() throws AppException
	{
		if(dataFile == null)
		{
			try
			{
				new File(dataFilePath()).getAbsoluteFile().getParentFile().mkdirs();
				dataFile = new RandomAccessFile(dataFilePath(), "rw");
			}
			catch(Exception e)
			{
				throw new AppException(new StringBuffer("\u521b\u5efa\u8bb0\u5f55\u96c6\u6587\u4ef6\u5931\u8d25:").append(e.getMessage()).toString());
			}
		}
	}
	
	/**
	 * Reads into a fresh buffer. It opens the file itself because a set restored by loadMeta has
	 * not opened it yet.
	 */
	private void readBlock(DataBlock bk) throws AppException
	{
		try
		{
			openDataFile();
			dataFile.seek(bk.index * blockSize);
			bk.data = new byte[blockSize];
			dataFile.read(bk.data);
		}
		catch(Exception e)
		{
			throw new AppException(new StringBuffer("\u8bfb\u6570\u636e\u5757\u5931\u8d25:").append(e.getMessage()).toString());
		}		
	}
	
	/**
	 * Reloads when index lies outside the window or the window has reached maxCacheSize. index /
	 * minCacheSize is integer division, so the start rounds down: index 250 gives start 200, and
	 * with rowCount 230 only 30 rows load.
	 */
	private void ensureCached(int index) throws AppException
	{
		if(index < cacheStart 
			|| index >= (cacheStart + rows.size())
			|| rows.size() >= maxCacheSize)
		{
			if(modified)
				flushCache();
			int start = (int)Math.ceil(index / minCacheSize) * minCacheSize;
			if(start + minCacheSize < rowCount)
				loadRows(start, minCacheSize);
			else
				loadRows(start, rowCount - start);
			cacheStart = start;			
		}
	}
	
	/**
	 * Writes the cached rows back in place of the rows they were loaded from. The chain is cut at
	 * savedOffset in firstCached and at tailOffset in tailBlock. The rows are then serialized from
	 * the first cut onward, through new blocks as needed, and whatever followed the old window
	 * stays linked after them.
	 */
	private void flushCache() throws AppException
	{
		if(firstCached != null && tailBlock != null)
		{
			if(firstCached == tailBlock)
			{
				// move the rows behind the cache into a new block
				float tailWeight = tailBlock.weight - tailPos;
				if(tailWeight > 0)
				{
					short tailBytes = (short)(tailBlock.used - tailOffset);
					curBlock = firstCached;
					useFreeBlock();
					curBlock.used = tailBytes;
					curBlock.weight = tailWeight;
					readBlock(tailBlock);
					System.arraycopy(tailBlock.data, tailOffset, curBlock.data, 0, tailBytes);
					writeBlock(curBlock);
				}
				// Cut the shared block at the window start; any rows after the window now live in
				// the block inserted after it.
				firstCached.used = savedOffset;
				firstCached.weight = savedPos;
				curBlock = firstCached;
			}
			else
			{
				// Release the blocks wholly inside the old window and link its first block
				// straight to its last.
				DataBlock bk = firstCached.next;
				firstCached.next = tailBlock;
				tailBlock.prev = firstCached;
				while(bk != null && bk != tailBlock)
				{
					DataBlock next = bk.next;
					releaseBlock(bk);
					bk = next;
				}				
				firstCached.used = savedOffset;
				firstCached.weight = savedPos;
				// Drop the window's bytes from the front of tailBlock: used 4000 with tailOffset
				// 1500 leaves 2500 bytes, and weight 3.5 with tailPos 1.5 leaves 2.0.
				tailBlock.used -= tailOffset;
				tailBlock.weight -= tailPos;
				readBlock(tailBlock);
				System.arraycopy(tailBlock.data, tailOffset, tailBlock.data, 0, tailBlock.used);
				writeBlock(tailBlock);
				tailBlock.data = null;
				// The shifted block now begins exactly at a row boundary.
				tailBlock.mark = 0;
				curBlock = firstCached;
			}
			// Reload the cut first block so new rows append after its kept prefix and continue its
			// half-row count.
			readBlock(curBlock);
			curOffset = savedOffset;
			curPos = curBlock.weight;
		}
		else
		{
			// Nothing has been written yet, so the window starts at offset 0 of a fresh block.
			useFreeBlock();
			firstCached = curBlock;
			savedOffset = 0;
			savedPos = 0;
		}
		// Writes may fill the whole block; the real byte count is stored once all rows are
		// written.
		curBlock.used = blockSize;
		
		
		for(int i = 0; i < rows.size(); i++)
		{
			Row row = (Row)rows.get(i);
			// A row never starts in a full block, though its fields may run on into the next one.
			if(remainingInBlock() == 0)
			{
				flushCurrent();
				useFreeBlock();
			}
			markRowBegin(true);
			for(int j = 0; j < fields.size(); j++)
			{
				Field f = (Field)fields.get(j);
				Object v = row.get(f.name);
				// Text and null in a typed column are converted: null is stored as 0 or false, and a
				// null date reads back as null.
				if(f.type == Types.BOOLEAN)
					writeBoolean( Converter.toBoolean(v) );
				else if(f.type == Types.SMALLINT)
					writeShort( (short)ValueConverter.asLong(v) );
				else if(f.type == Types.INTEGER)
					writeInt( (int)ValueConverter.asLong(v) );
				else if(f.type == Types.BIGINT)
					writeLong( ValueConverter.asLong(v) );
				else if(f.type == Types.DATE)
					writeDate( (Date)(v instanceof String ? ValueConverter.convert((String)v, f.type) : v) );
				else if(f.type == Types.FLOAT)
					writeFloat( (float)ValueConverter.asDouble(v) );
				else if(f.type == Types.DOUBLE)
					writeDouble( ValueConverter.asDouble(v) );
				else
					writeString( com.hg.core.StringUtil.valueOf(v) );
			}
			markRowEnd(true);
		}
		// Write out the last block and set its weight from curPos.
		flushCurrent();
		// The window now ends where it was written, so a flush with no reload between rewrites it in
		// place.
		tailBlock = curBlock;
		tailOffset = curOffset;
		tailPos = curPos;
		
		curPos = 0;
		curBlock.used = curOffset;
		
		modified = false;	
	}
	
	/**
	 * Adds half a row. If the block's first event is a row start, that row begins at offset 0, so
	 * mark is 0.
	 */
	private void markRowBegin(boolean saveStatus)
	{
		curPos += 0.5;
		if(saveStatus && curPos == 0.5)
			curBlock.mark = 0;
	}
	
	
	/**
	 * Adds half a row. If the block's first event is a row end, the block opened mid-row, and mark
	 * becomes the offset where the next row begins.
	 */
	private void markRowEnd(boolean saveStatus)
	{
		curPos += 0.5;
		if(saveStatus && curPos == 0.5)
			curBlock.mark = curOffset;
	}
	
	private void releaseBlock(DataBlock bk)
	{
		bk.next = bk.prev = null;
		freeBlocks.add(bk);
	}	
	
	/**
	 * Finds the block where row index begins and leaves the cursor on that row. Weights are summed
	 * until they reach index. Within that block, reading starts at mark; a nonzero mark means a
	 * row carried over from the previous block, counted here as 0.5. Example: with weights 2.5
	 * then 3.5 and index 4, the sum reaches 6.0 in the second block, prev goes from 2.5 to 3.0,
	 * and one row is skipped.
	 */
	private void seekRow(int index) throws AppException
	{
		DataBlock bk = headBlock;
		float rows = 0;
		float prev;
		while(bk != null)
		{
			rows += bk.weight;
			if(rows >= index)
			{
				prev = rows - bk.weight;
				curBlock = bk;
				readBlock(curBlock);
				// mark is the offset of the first row that begins in this block
				curOffset = curBlock.mark;
				if(curOffset > 0)
				{
					curPos = 0.5F;
					prev += 0.5F;
				}
				readRows((int)(index - prev));
				break;
			}
			bk = bk.next;
		}
	}
	
	/**
	 * Skips len rows without building values; the type order must match what flushCache writes so
	 * the byte lengths line up.
	 */
	private void readRows(int len) throws AppException
	{
		for(int i = 0; i < len; i++)
		{			
			while(remainingInBlock() == 0)
				nextBlock();
			markRowBegin(false);
			for(int c = 0; c < fields.size(); c++)
			{
				Field f = (Field)fields.get(c);
				if(f.type == Types.BOOLEAN)
					readBoolean();	
				else if(f.type == Types.SMALLINT)
					readShort();	
				else if(f.type == Types.INTEGER)
					readInt();	
				else if(f.type == Types.BIGINT)
					readLong();
				else if(f.type == Types.DATE)
					readDate();
				else if(f.type == Types.FLOAT)
					readFloat();
				else if(f.type == Types.DOUBLE)
					readDouble();					
				else
					readString();
			}
			markRowEnd(false);
		}
	}
	
	/**
	 * Decodes count rows from start into the window. It records the start as firstCached,
	 * savedOffset and savedPos, and the end as tailBlock, tailOffset and tailPos, for the next
	 * flushCache.
	 */
	private void loadRows(int start, int count) throws AppException
	{
		seekRow(start);
		firstCached = curBlock;
		savedPos = curPos;
		savedOffset = curOffset;
		
		resizeRows(count);
		for(int i = 0; i < count; i++)
		{			
			Row r = (Row)rows.get(i);			
			while(remainingInBlock() == 0)
				nextBlock();
			markRowBegin(false);				
			for(int c = 0; c < fields.size(); c++)
			{
				Field f = (Field)fields.get(c);
				Object v;
				if(f.type == Types.BOOLEAN)
					v = new Boolean(readBoolean());
				else if(f.type == Types.SMALLINT)
					v = new Short(readShort());
				else if(f.type == Types.INTEGER)
					v = new Integer(readInt());
				else if(f.type == Types.BIGINT)
					v = new Long(readLong());
				else if(f.type == Types.FLOAT)
					v = new Float(readFloat());
				else if(f.type == Types.DATE)
					v = readDate();
				else if(f.type == Types.DOUBLE)
					v = new Double(readDouble());
				else
					v = readString();
				// Row.set flags the set as modified, so the flag is cleared once loading ends.
				r.set(f.name, v);
			}
			markRowEnd(false);
		}
		
		tailBlock = curBlock;
		tailOffset = curOffset;
		tailPos = curPos;
		// curBlock stays null when loading from an empty chain, such as a restored set with no
		// rows.
		if(curBlock != null)
			curBlock.data = null;
		curPos = 0;
		modified = false;
	}
	
	private void nextBlock() throws AppException
	{
		curBlock.data = null;
		curBlock = curBlock.next;
		readBlock(curBlock);
		curPos = 0;
		curOffset = 0;
	}
	
	/**
	 * While writing, used is blockSize; while reading it is the stored byte count, so readers skip
	 * a block's unused tail.
	 */
	private int remainingInBlock()
	{
		return curBlock.used - curOffset;
	}
	
	private void flushCurrent() throws AppException
	{
		if(curBlock != null && curBlock.data != null)
		{
			writeBlock(curBlock);
			curBlock.weight = curPos;
			curBlock.data = null;
		}
	}
	
	private void writeByte(int b) throws AppException
	{
		if(remainingInBlock() == 0) 
		{
			flushCurrent();
			useFreeBlock();
		}
		curBlock.data[curOffset++] = (byte)b;
	}
	
	/**
	 * Fills the current block, then continues in fresh ones: a 10-byte value with 4 bytes left
	 * puts 4 bytes here and 6 in the next block.
	 */
	private void writeBytes(byte[] bytes) throws AppException
	{
		int written = 0;
		while(written + remainingInBlock() < bytes.length)
		{
			System.arraycopy(bytes, written, curBlock.data, curOffset, remainingInBlock());
			written += remainingInBlock();
			flushCurrent();
			useFreeBlock();
		}
		System.arraycopy(bytes, written, curBlock.data, curOffset, bytes.length - written);
		curOffset += bytes.length - written;
	}
	
	private byte[] readBytes(int len) throws AppException
	{
		byte[] data = new byte[len];
		int read = 0;
		while(read + remainingInBlock() < len)
		{
			System.arraycopy(curBlock.data, curOffset, data, read, remainingInBlock());
			read += remainingInBlock();
			nextBlock();
		}
		System.arraycopy(curBlock.data, curOffset, data, read, len - read);
		curOffset += len - read;
		return data;
	}
	
	
	private void writeBoolean(boolean b) throws AppException
	{
		writeByte(b ? 1 : 0);
	}
	
	private void writeShort(short b) throws AppException
	{
		writeByte((b >>> 8) & 0xFF);
        writeByte((b >>> 0) & 0xFF);
	}
	
	private void writeInt(int b) throws AppException
	{
		writeByte((b >>> 24) & 0xFF);
        writeByte((b >>> 16) & 0xFF);
        writeByte((b >>>  8) & 0xFF);
        writeByte((b >>>  0) & 0xFF);
	}
	
	private void writeLong(long b) throws AppException
	{
		writeByte((int)(b >>> 56) & 0xFF);
        writeByte((int)(b >>> 48) & 0xFF);
        writeByte((int)(b >>> 40) & 0xFF);
        writeByte((int)(b >>> 32) & 0xFF);
        writeByte((int)(b >>> 24) & 0xFF);
        writeByte((int)(b >>> 16) & 0xFF);
        writeByte((int)(b >>>  8) & 0xFF);
        writeByte((int)(b >>>  0) & 0xFF);
	}
	
	private void writeDate(Date d) throws AppException
	{
		writeLong(d == null ? Long.MIN_VALUE : d.getTime());
	}
	
	private void writeFloat(float b) throws AppException
	{
		writeInt(Float.floatToIntBits(b));		
	}
	
	private void writeDouble(double b) throws AppException
	{
		writeLong(Double.doubleToLongBits(b));		
	}
	
	/**
	 * Stored as a 4-byte length followed by the bytes in the platform default charset; null and ""
	 * both store length 0 and read back as "".
	 */
	private void writeString(String s) throws AppException
	{
		if(s != null)
		{
			byte[] bytes = s.getBytes();
			writeInt(bytes.length);
			writeBytes(bytes);
		}
		else
			writeInt(0);
	}
	
	private int readByte() throws AppException
	{
		if(remainingInBlock() == 0)
			nextBlock();		
		return curBlock.data[curOffset++];
	}	
	
	private boolean readBoolean() throws AppException
	{
		return readByte() == 0 ? false : true;
	}
	
	private short readShort() throws AppException
	{
		return (short)(((readByte() & 0xFF) << 8) + ((readByte() & 0xFF) << 0));
	}
	
	private int readInt() throws AppException
	{
		return ((readByte() & 0xFF) << 24) + ((readByte() & 0xFF) << 16) 
				+ ((readByte() & 0xFF) << 8) + ((readByte() & 0xFF) << 0);
	}
	
	private long readLong() throws AppException
	{
		return ((long)readInt() << 32) + (readInt() & 0xFFFFFFFFL);
	}
	
	private Date readDate() throws AppException
	{
		long t = readLong();
		return t == Long.MIN_VALUE ? null : new Date(t);
	}
	
	private float readFloat() throws AppException
	{
	   return Float.intBitsToFloat(readInt());
	}
	
	private double readDouble() throws AppException
	{
	   return Double.longBitsToDouble(readLong());
	}	
	
	private String readString() throws AppException
	{
		int len = readInt();
		if(len == 0)
			return "";
		if(len < 0)
			return "";
		return new String(readBytes(len));
	}
	
	private void resizeRows(int newRowCount)
	{
		if(rows.size() < newRowCount)
		{
			int count = newRowCount - rows.size();
			for(int i = 0; i < count; i++)
				rows.add(new Row(this));
		}
		else if(rows.size() > newRowCount)
		{
			int count = rows.size() - newRowCount;
			for(int i = 0; i < count; i++)
				rows.remove(newRowCount);
		}
	}	
	
	public RowSet()
	{
		this(new ArrayList());
	}
	
	public RowSet(ArrayList fields)
	{
		this.fields = fields;
	}
	
	/**
	 * Restores a set saved by writeRowSet under path; a path with no saved rows opens as an empty
	 * set.
	 */
	public RowSet(ArrayList fields, String path) throws AppException
	{
		this(fields);
		customPath = path;
		loadMeta();
	}
	
	/**
	 * Checks index against rowCount, then maps it into the window after ensureCached has moved the
	 * window if needed.
	 */
	public Row get(int index) throws AppException
	{
		if(index < 0 || index >= size()) 
			throw new AppException("\u8bb0\u5f55\u7d22\u5f15\u8d8a\u754c");
		ensureCached(index);
		return (Row)rows.get(index - cacheStart);
	}
	
	public Row add(int index) throws AppException
	{
		return add(index, null);
	}
	
	public Row add() throws AppException
	{
		return add(size());
	}
	
	public Row add(Row v) throws AppException
	{
		return add(size(), v);
	}

	/**
	 * An index past the end is clamped, so the row is appended. Loading the row before the
	 * insertion point keeps index - cacheStart within the window, at most its size. The given
	 * row's map is cloned shallowly, and the new row shares this set's fields, not the given
	 * row's.
	 */
	public Row add(int index, Row v) throws AppException
	{
		if(index > rowCount)
			index = rowCount;
		if(index > 0)
			ensureCached(index - 1);
		else if(rowCount > 0)
			ensureCached(0);
		Row r = new Row(this);
		if(v != null)
			r.data = (HashMap)v.data.clone();
		rows.add(index - cacheStart, r);
		rowCount++;
		modified = true;
		return r;
	}
	
	public void addAll(RowSet rs) throws AppException
	{
		for(int i = 0; i < rs.rowCount; i++)
			add( rs.get(i) );
	}
	
	public void remove(int index) throws AppException
	{
		if(index > rowCount)
			index = rowCount;
		ensureCached(index);
		rows.remove(index - cacheStart);
		rowCount--;
		modified = true;
	}
	
	public Object getCellValue(int row, int col) throws AppException
	{
		return get(row).get( ((Field)fields.get(col)).name );
	}
	
	public void setCellValue(int row, int col, Object value) throws AppException
	{
		get(row).set( ((Field)fields.get(col)).name, value );
		modified = true;
	}
	
	public int size()
	{
		return rowCount;
	}
	
	/**
	 * Closes and deletes the data file and resets all block bookkeeping, so the next write starts
	 * a new file from block 0; the fields stay.
	 */
	public void clear() throws AppException
	{
		if(dataFile != null)
		{
			try
			{
				dataFile.close();
				dataFile = null;
				new File(dataFilePath()).delete();
			}
			catch(Exception e)
			{
				throw new AppException(new StringBuffer("\u6e05\u9664\u4e34\u65f6\u6570\u636e\u6587\u4ef6\u5931\u8d25:").append(e.getMessage()).toString());
			}
		}
		rowCount = 0;
		headBlock = null;
		cacheStart = 0;
		rows.clear();
		if(freeBlocks != null)
			freeBlocks.clear();
		firstCached = null;
		tailBlock = null;
		curBlock = null;
		cacheStart = 0;
		blockCount = 0;
		curPos = 0;
		curOffset = 0;
		modified = false;
	}
	
	/**
	 * Only temporary sets delete their file; a set with a custom path keeps it for a later
	 * restore.
	 */
	protected void finalize() 
	{
		try
		{
			if(customPath == null)
				clear();
		}
		catch(AppException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads overrides from AppConfig keys. A value that fails to parse raises one AppException,
	 * and values assigned before it stay changed.
	 */
	public static void config() throws AppException
	{
		try
		{
			minCacheSize = Integer.parseInt(AppConfig.get("rowset.minCacheSize",  String.valueOf(minCacheSize)));
			maxCacheSize = Integer.parseInt(AppConfig.get("rowset.maxCacheSize",  String.valueOf(maxCacheSize)));
			blockSize = Short.parseShort(AppConfig.get("rowset.blockSize",  String.valueOf(blockSize)));
			spaceBlockCount = Integer.parseInt(AppConfig.get("rowset.spaceBlockCount",  String.valueOf(spaceBlockCount)));
			tmpPath = AppConfig.get("rowset.tmpPath", tmpPath);
		}
		catch(Exception e)
		{
			throw new AppException("ROWSET\u914d\u7f6e\u53c2\u6570\u9519\u8bef");
		}
	}
	
	public Field getField(String fieldName)
	{
		for(int i = 0; i < fields.size(); i++)
		{
			Field f = (Field)fields.get(i);
			if(f.name.equals(fieldName) || f.name.endsWith(new StringBuffer(".").append(fieldName).toString()))
				return f;
		}
		return null;
	}
	
	/**
	 * Renames the fields, and the keys of cached rows, with an alias prefix. Rows on disk are
	 * stored by field position, not by name, so they pick up the new names when loaded. Calling it
	 * twice yields names like "b.a.col".
	 */
	public void addAlias(String alias)
	{
		for(int i = 0; i < fields.size(); i++)
		{
			Field f = (Field)fields.get(i);
			f.name = new StringBuffer(String.valueOf(alias)).append(".").append(f.name).toString();
		}
				
		HashMap aliased = new HashMap();
		for(int i = 0; i < rows.size(); i++)
		{
			Row row = (Row)rows.get(i);
			Set keys = row.data.keySet();
			for(Iterator iter = keys.iterator(); iter.hasNext();)
			{
				String key = (String)iter.next();
				String aliasedKey = new StringBuffer(String.valueOf(alias)).append(".").append(key).toString();
				aliased.put(aliasedKey, row.data.get(key));
			}
			row.data.clear();
			row.data.putAll(aliased);
			aliased.clear();
		}
	}
	
	public void modifyData()
	{
		modified = true;
	}
	
	/**
	 * Flushes the window, then writes .lbk as rowCount, blockCount and 12 bytes per chained block
	 * (index, weight, used, mark) in chain order, and .fbk as the free block indices.
	 */
	public void writeRowSet() throws AppException
	{
		try
		{
			if(modified)
				flushCache();
			
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new StringBuffer(basePath()).append(".lbk").toString())));
			out.writeInt(rowCount);
			out.writeInt(blockCount);
			DataBlock bk = headBlock;
			while(bk != null)
			{
				out.writeInt(bk.index);
				out.writeFloat(bk.weight);
				out.writeShort(bk.used);
				out.writeShort(bk.mark);
				bk = bk.next;
			}
			out.close();
			
			if(freeBlocks != null)
			{
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new StringBuffer(basePath()).append(".fbk").toString())));
				for(int i = 0; i < freeBlocks.size(); i++)
					out.writeInt( ((DataBlock)freeBlocks.get(i)).index );
				out.close();
			}
		}
		catch(Exception e)
		{
			throw new AppException(new StringBuffer("\u5199\u5165\u8bb0\u5f55\u96c6\u9519\u8bef\uff1a").append(e.getMessage()).toString());
		}
	}	
	
	/**
	 * Rebuilds the chain in file order, then loads the first window. Free blocks need only an
	 * index because useFreeBlock resets buffer, used, mark and weight on reuse.
	 */
	private void loadMeta() throws AppException
	{
		try
		{
			DataInputStream ins = new DataInputStream(new BufferedInputStream(new FileInputStream(new StringBuffer(basePath()).append(".lbk").toString())));
			rowCount = ins.readInt();
			blockCount = ins.readInt();
			
			DataBlock prev = null, bk;
			while(ins.available() > 0)
			{
				bk = new DataBlock(ins.readInt());
				bk.weight = ins.readFloat();
				bk.used = ins.readShort();
				bk.mark = ins.readShort();
				if(prev != null)
				{
					prev.next = bk;
					bk.prev = prev;
				}
				else
				{
					headBlock = bk;
					curBlock = bk;
				}
				prev = bk;
			}
			ins.close();			
			
			freeBlocks = new LinkedList();
			ins = new DataInputStream(new BufferedInputStream(new FileInputStream(new StringBuffer(basePath()).append(".fbk").toString())));
			while(ins.available() > 0)
				freeBlocks.add(new DataBlock(ins.readInt()));
			ins.close();
			
			ensureCached(0);
		}
		catch(Exception e)
		{
			// Missing or short files met before any rows were counted leave an empty set instead
			// of failing.
			if(rowCount > 0)
				throw new AppException(new StringBuffer("\u8bfb\u53d6\u8bb0\u5f55\u96c6\u9519\u8bef\uff1a").append(e.getMessage()).toString());
		}
	}		
}
