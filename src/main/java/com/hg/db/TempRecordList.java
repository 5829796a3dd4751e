/*
 * Holds a list of values of one SQL column type mostly on disk, in 4096-byte blocks of a
 * per-instance temp file chained as a doubly linked list of DataBlock. A window of consecutive
 * values lives in the items ArrayList, and every get, set, append, insert and removeAt goes
 * through ensureLoaded first. When the index is outside the window, or the window has grown to
 * maxCached, ensureLoaded writes a dirty window back with flush and then loads the chunk holding
 * the index with loadWindow. flush splices the window's new bytes in place of its old ones,
 * keeping the blocks before and after it, and returns emptied blocks to the free list. Each
 * block's weight counts the values in it, with a value split across two blocks counting half in
 * each, so seekBlock finds any index by summing weights.
 */
package com.hg.db;

import com.hg.core.AppException;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class TempRecordList {
	/**
	 * Selects the encoding; any type not named in the read and write branches is stored as a
	 * length-prefixed string.
	 */
	private int columnType = Types.VARCHAR;
	/**
	 * Values per window load; windows start at multiples of this.
	 */
	private static int readChunk = 1000;
	/**
	 * Once the window holds this many values, for example after 200 appends past a full 1000-value
	 * chunk, the next access flushes and reloads.
	 */
	private static int maxCached = 1200;
	/**
	 * Bytes per block; a block's file position is index * blockSize, so block 3 starts at byte
	 * 12288.
	 */
	private static short blockSize = 4096;
	/**
	 * Blocks added per growth: 1024 * 4096 bytes of zeros at a time.
	 */
	private static int allocCount = 1024;
	private static String tempDir = "tmp";
	/**
	 * Total value count, on disk and in the window together.
	 */
	private int count;
	private boolean dirty = false;
	/**
	 * Element i of the window is list position baseIndex + i.
	 */
	private ArrayList items = new ArrayList();
	private int baseIndex = 0;
	/**
	 * Shared by all instances and read under the class lock, so lists in one process get distinct
	 * file numbers.
	 */
	private static int fileCounter = 0;
	private int fileId = -1;
	/**
	 * Assigns the number once, so later calls name the same file, which lets clear delete what
	 * allocateBlocks created.
	 */
	private int nextFileId(){
		synchronized (TempRecordList.class) {
			if (fileId < 0) {
				fileId = fileCounter++;
			}
		}
		return fileId;
	}
	private RandomAccessFile file;
	private int blockCount = 0;
	/**
	 * Position (block, byte offset, weight counted so far) where the window's first value starts.
	 */
	private DataBlock windowStart;
	private short savedOffset;
	private float savedSum;
	/**
	 * Position just after the window's last value; bytes after it are the tail flush keeps.
	 */
	private DataBlock windowEnd;
	private short windowOffset;
	private float windowSum;
	private LinkedList freeBlocks;
	/**
	 * Chain order from head is list order of the values.
	 */
	private DataBlock head;
	/**
	 * Current read/write position: block, byte offset and weight counted so far in that block.
	 */
	private DataBlock cursor;
	private float sum;
	private short offset;
	/**
	 * Builds tempDir, a separator if tempDir lacks a trailing slash or backslash, then
	 * pid_fileId.ary.
	 */
	private String fileName(){
		String dir = tempDir;
		if(!dir.endsWith("\\") && !dir.endsWith("/"))
			dir = dir + File.separator;
		return dir + ProcessHandle.current().pid() + "_" + nextFileId() + ".ary";
	}
	private void writeBlock(DataBlock block) throws AppException {
		try
		{
			file.seek(block.index * blockSize);
			file.write(block.data);
		}
		catch (Exception e) {
			throw new AppException("写入数据块失败:" + e.getMessage());
		}
	}
	private void readBlock(DataBlock block) throws AppException {
		try {
			file.seek(block.index * blockSize);
			block.data = new byte[blockSize];
			file.read(block.data);
		} catch (Exception e) {
			throw new AppException("读数据块失败:" + e.getMessage());
		}
	}
	private void addFreeBlock(DataBlock block) {
		freeBlocks.add(block);
	}
	/**
	 * Takes the first free block, clears it, links it right after cursor (or makes it head of an
	 * empty chain) and moves to its start; linking after cursor lets flush grow a region in
	 * mid-chain while kept tail blocks stay behind it.
	 */
	private void takeFreeBlock() throws AppException {
		if (freeBlocks == null) {
			freeBlocks = new LinkedList();
		}
		if (freeBlocks.size() == 0) {
			allocateBlocks();
		}
		DataBlock block = (DataBlock) freeBlocks.get(0);
		block.next = null;
		block.data = new byte[blockSize];
		// Full size while writing; flush shrinks used to the real fill afterwards.
		block.used = blockSize;
		block.mark = 0;
		block.weight = 0;
		if (head == null) {
			head = block;
			cursor = head;
		}
		// A new head is already the cursor and needs no links.
		if (block != cursor) {
			block.prev = cursor;
			if (cursor.next != null) {
				block.next = cursor.next;
				cursor.next.prev = block;
			}
			cursor.next = block;
			cursor = block;
		}
		offset = 0;
		sum = 0;
		freeBlocks.remove(0);
	}
	/**
	 * Opens the file on first use, then appends allocCount zero-filled blocks after the last
	 * allocated one and queues them as free, numbering them on from blockCount.
	 */
	private void allocateBlocks() throws AppException {
		byte[] data = new byte[blockSize];
		try{
			if (file == null) {
				try {
					// Creates the directory so opening the file does not fail on a missing parent.
					new File(fileName()).getAbsoluteFile().getParentFile().mkdirs();
					file = new RandomAccessFile(fileName(), "rw");
				} catch (Exception e) {
					throw new AppException("创建记录集文件失败:"+e.getMessage());
				}
			}
			file.seek(blockCount*blockSize);
			for (int i = 0; i < allocCount; i++) {
				file.write(data);
				DataBlock block = new DataBlock(blockCount++);
				block.used = blockSize;
				freeBlocks.add(block);
			}
		}
		catch(Exception e){
			throw new AppException("分配数据空间失败:" + e.getMessage());
		}
	}
	
	/**
	 * Strings have variable length, so positions can't be computed; each value is decoded and
	 * discarded to step past it.
	 */
	private void skipValues(int count) throws AppException {
		for (int i = 0; i < count; i++) {
			// A loop rather than an if, so blocks with no bytes left are stepped over too.
			while (remainingBytes() == 0) {
				nextBlock();
			}
			updateMarker(false);
			if (columnType == Types.BOOLEAN) {
				readBoolean();
			} else if (columnType == Types.SMALLINT) {
				readShort();
			} else if (columnType == Types.INTEGER) {
				readInt();
			} else if (columnType == Types.BIGINT) {
				readLong();
			} else if (columnType == Types.DATE) {
				readDate();
			} else if (columnType == Types.FLOAT) {
				readFloat();
			} 
			else if (columnType == Types.DOUBLE ) {
				readDouble();
			} else {
				readString();
			}
			updateMarkerAfter(false);
		}	
	}
	// Each value adds 0.5 to the block weight before and 0.5 after it is
	// processed; a weight of 0.5 marks the first value that starts in the block.
	private void updateMarker(boolean save) {
		sum += 0.5;
		if (save) {
			if (sum == 0.5) {
				cursor.mark = 0;
			}
		}
	}
	/**
	 * With save set, a sum of exactly 0.5 here means the block began with the tail of an earlier
	 * value, so mark records where the next value, the first to start in this block, begins.
	 */
	private void updateMarkerAfter(boolean save) {
		sum += 0.5;
		if (save && sum == 0.5) {
			cursor.mark = offset;
		}	
	}
	/**
	 * Example: weights 3.5 then 2.5, index 5. After the second block passed is 6 >= 5, so it backs
	 * off to 3.5; that block starts with half a value (mark > 0), so passed becomes 4 and one
	 * value is skipped from mark.
	 */
	private void seekBlock(int index) throws AppException {
		float passed = 0;
		DataBlock block = head;
		while (block != null) {
			passed += block.weight;
			if (passed >= index) {
				passed -= block.weight;
				cursor = block;
				readBlock(cursor);
				offset = cursor.mark;
				if (offset > 0) {
					sum = 0.5F;
					passed += 0.5F;
				}
				skipValues((int)(index - passed));
				break;
			}
			block = block.next;
		}
	}
	/**
	 * Records where the window begins and ends around the values read; flush later replaces
	 * exactly that byte range.
	 */
	private void loadWindow(int start, int length) throws AppException {
		seekBlock(start);
		windowStart = cursor;
		savedOffset = offset;
		savedSum = sum;
		resize(length);
		for(int i = 0; i < length; i++)
		{
			while (remainingBytes() == 0) { 
				nextBlock();
			}
			updateMarker(false);   
			Object value;
			if (columnType == Types.BOOLEAN) {
				value = new Boolean(readBoolean());
			} else if (columnType == Types.SMALLINT) {
				value = new Short(readShort());
			} else if (columnType == Types.INTEGER) {
				value = new Integer(readInt());
			} else if (columnType == Types.BIGINT) {
				value = new Long(readLong());
			} else if (columnType == Types.FLOAT) {
				value = new Float(readFloat());
			} else if (columnType == Types.DATE) {
				value = readDate();
			} else if (columnType == Types.DOUBLE ) {
				value = new Double(readDouble());
			} else {
				value = readString();
			} 			
			items.set(i, value);			
			updateMarkerAfter(false);
		}
		windowEnd = cursor;
		windowOffset = offset;
		windowSum = sum;
		
		// Drops the bytes held in memory; flush reads blocks back from the file when it needs
		// them.
		if (cursor != null) {
			cursor.data = null;
		}
		sum = 0;
		dirty = false;
	}
	/**
	 * Moves on without writing the current block, so it serves reading; the next block is loaded
	 * and the position reset to its start.
	 */
	private void nextBlock() throws AppException {
		cursor.data = null;
		cursor = cursor.next;
		readBlock(cursor);
		sum = 0;
		offset = 0;
	}
	/**
	 * used is the block size while writing and the real fill after flush, so this is free space or
	 * unread bytes respectively.
	 */
	private int remainingBytes() {
		return cursor.used - offset;
	}
	private void flush() throws AppException {
		if (windowStart != null && windowEnd != null) {
			// Window spans blocks: those strictly between start and end are freed, the start block
			// is cut at savedOffset and the end block's tail is moved to its front.
			if (windowStart != windowEnd) {
				DataBlock current = windowStart.next;
				windowStart.next = windowEnd;
				windowEnd.prev = windowStart;
				while (current != windowEnd) {
					addFreeBlock(current);
					current = current.next;
				}
				windowStart.used = savedOffset;
				windowStart.weight = savedSum;
				// Example: used 4096 and windowOffset 1000 leave a 3096-byte tail, and the weight
				// drops by what the window counted in this block.
				windowEnd.used -= windowOffset;
				windowEnd.weight -= windowSum;
				readBlock(windowEnd);
				System.arraycopy(windowEnd.data, windowOffset, windowEnd.data, 0,windowEnd.used);
				writeBlock(windowEnd);
				windowEnd.data = null;
				// The moved tail starts on a value boundary, so the first value beginning here is
				// at byte 0.
				windowEnd.mark = 0;
				cursor = windowStart;
			} else {
				// Window inside one block: values after it are copied into a new block linked
				// right after the start block, so the rewritten window lands between the two.
				float tailWeight = windowEnd.weight - windowSum;
				if (tailWeight > 0) {
					int used = windowEnd.used - windowOffset;
					cursor = windowStart; 
					takeFreeBlock();
					cursor.used = (short)used;
					cursor.weight = tailWeight;
					readBlock(windowEnd);
					System.arraycopy(windowEnd.data, windowOffset, cursor.data, 0, used);  
					writeBlock(cursor);
				}
				windowStart.used = savedOffset;
				windowStart.weight = savedSum;
				cursor = windowStart;
			}
			// Writing resumes at the window's old first byte, with the weight before the window
			// carried in sum.
			readBlock(cursor);
			offset = savedOffset;
			sum = cursor.weight;
		} else {
			takeFreeBlock();
		}
		cursor.used = blockSize;
		Object value;
		for(int i = 0; i < items.size(); i++)
		{
			// Full block: store it with its weight and link a fresh one after it.
			if (remainingBytes() == 0) {
				flushCurrent();
				takeFreeBlock();
			}
			updateMarker(true);
			value = items.get(i);
			if(columnType==Types.BOOLEAN)
				writeBoolean(((Boolean)value).booleanValue());
			else if(columnType==Types.SMALLINT)
				writeShort(((Short)value).shortValue());
			else if(columnType==Types.INTEGER)
				writeInt(((Integer)value).intValue());
			else if(columnType==Types.BIGINT)
				writeLong(((Long)value).longValue());
			else if(columnType==Types.DATE)
				writeDate((Date)value);
			else if(columnType==Types.FLOAT)
				writeFloat(((Float)value).floatValue());
			else if(columnType==Types.DOUBLE)
				writeDouble(((Double)value).doubleValue());
			else
				writeString((String)value);
			updateMarkerAfter(true);
		}
		// used is then set to the write offset so readers stop at the real end.
		flushCurrent();
		sum = 0;
		cursor.used = offset;
	}
	/**
	 * data set to null marks the block as saved; its weight records the values counted in it.
	 */
	private void flushCurrent() throws AppException {
		if (cursor != null && cursor.data != null) {
			writeBlock(cursor);
			cursor.weight = sum;
			cursor.data = null;
		}
	}
	private void writeByte(int value) throws AppException {
		if (remainingBytes() == 0) {
			flushCurrent();
			takeFreeBlock(); 
		}
		cursor.data[offset++] = (byte)value;
	}
	/**
	 * Example: 10 bytes with 4 free copies 4, stores the block, takes a new one and copies the
	 * other 6.
	 */
	private void writeBytes(byte[] bytes) throws AppException {
		for (int written = 0;;) {
			if (written + remainingBytes() >= bytes.length) {
				System.arraycopy(bytes, written, cursor.data, offset, bytes.length - written);
				offset += bytes.length - written;
				break;
			}
			System.arraycopy(bytes,written,cursor.data,offset,remainingBytes());
			written += remainingBytes();
			flushCurrent();
			takeFreeBlock();
		}
	}
	private void writeBoolean(boolean value) throws AppException {
		writeByte(value ? 1 : 0);
	}
	/**
	 * High byte first; the read methods reassemble in the same order.
	 */
	private void writeShort(short value) throws AppException {
		writeByte(((value >>> 8) & 0xFF));
		writeByte(((value >>> 0) & 0xFF));
	}
	private void writeInt(int value) throws AppException {
		writeByte(((value >>> 24) & 0xFF));
		writeByte(((value >>> 16) & 0xFF));
		writeByte(((value >>> 8) & 0xFF));
		writeByte(((value >>> 0) & 0xFF));
	}
	private void writeLong(long value) throws AppException {
		writeByte((int) ((value >>> 56) & 0xFF));
		writeByte((int) ((value >>> 48) & 0xFF));
		writeByte((int) ((value >>> 40) & 0xFF));
		writeByte((int) ((value >>> 32) & 0xFF));
		writeByte((int) ((value >>> 24) & 0xFF));
		writeByte((int) ((value >>> 16) & 0xFF));
		writeByte((int) ((value >>> 8) & 0xFF));
		writeByte((int) ((value >>> 0) & 0xFF));
	}
	private void writeDate(Date value) throws AppException {
		writeLong(value.getTime());
	}
	private void writeFloat(float value) throws AppException {
		writeInt(Float.floatToIntBits(value));
	}
	private void writeDouble(double value) throws AppException {
		writeLong(Double.doubleToLongBits(value));
	}
	/**
	 * Writes a four-byte length, then the bytes in the platform default charset; null is stored as
	 * length 0 and reads back as an empty string.
	 */
	private void writeString(String value) throws AppException {
		if (value != null) {
			byte[] bytes = value.getBytes();
			writeInt(bytes.length);
			writeBytes(bytes);
		} else {
			writeInt(0);
		}
	}
	private int readByte() throws AppException {
		if (remainingBytes() == 0) {
			nextBlock();
		}
		return cursor.data[offset++];
	}
	private byte[] readBytes(int count) throws AppException {
		byte[] bytes = new byte[count];
		for (int readCount = 0;;) {
			if (readCount + remainingBytes() >= count) {
				System.arraycopy(cursor.data, offset, bytes, readCount, count - readCount);
				offset += count - readCount;
				return bytes;
			}
			System.arraycopy(cursor.data,offset,bytes,readCount,remainingBytes());
			readCount += remainingBytes();
			nextBlock(); // 中途跨块
		}
	}
	private boolean readBoolean() throws AppException {
		return readByte() != 0;
	}
	private short readShort() throws AppException {
		return (short) (
				(((readByte() & 0xFF) << 8))
				+ (((readByte() & 0xFF) << 0))
				+ 0);
	}
	/**
	 * Java evaluates operands left to right, so the first byte read lands in the top eight bits.
	 */
	private int readInt() throws AppException {
		return ((readByte() & 0xFF) << 24) 
			+ ((readByte() & 0xFF) << 16) 
			+ ((readByte() & 0xFF) << 8) 
			+ ((readByte() & 0xFF) << 0) 
			+ 0;
	}
	/**
	 * The low half is masked so its sign does not spread: a low int of -1 adds 0xFFFFFFFF, not -1.
	 */
	private long readLong() throws AppException {
		return ((long) readInt() << 32) + (readInt() & 0xFFFFFFFFL);
	}
	private Date readDate() throws AppException {
		return new Date(readLong());
	}
	private float readFloat() throws AppException {
		return Float.intBitsToFloat(readInt());
	}
	private double readDouble() throws AppException {
		return Double.longBitsToDouble(readLong());
	}
	private String readString() throws AppException {
		int length = readInt();
		if (length == 0) {
			return "";
		}
		if (length < 0) {
			return "";
		} 
		return new String(readBytes(length));
	}
	
	/**
	 * Pads with nulls or trims from the end so exactly count slots exist for loadWindow to fill.
	 */
	private void resize(int count) {
		if(items.size() < count)
		{
			int i = count - items.size();
			for(int j = 0; j < i; j++)
			{
				items.add(null);
			}
		}
		else if(items.size() > count)
		{
			int i = items.size() - count;
			for(int j = 0; j < i; j++)
			{
				items.remove(count);
			}
		}
	}

	/**
	 * If index is outside the window, or the window has reached maxCached, writes changes back and
	 * loads the aligned readChunk chunk holding index, or the shorter remainder up to count.
	 */
	private void ensureLoaded(int index) throws AppException {
		if (index < baseIndex || index >= baseIndex + items.size()
			|| items.size() >= maxCached) { 
			if (dirty) {
				flush();
			}
			// Rounds down to a chunk start: index 2345 gives 2000, and with count 2600 the window
			// is 600 values.
			int start = (int)Math.ceil(index / readChunk) * readChunk;
			if (start + readChunk < count) {
				loadWindow(start, readChunk);
			} else {
				loadWindow(start, count - start);
			}
			baseIndex = start;
		}
	}
	
	public TempRecordList(int type) {
		columnType = type;
	}
	
	public TempRecordList() {
		this.columnType = Types.VARCHAR;
	}
	
	protected Object get(int index) throws AppException {
		if(index >= 0 && index < size())
		{
			ensureLoaded(index);
			return items.get(index - baseIndex);
		}
		else
			throw new AppException("记录索引越界");
	}

	protected void set(int index,Object value) throws AppException
	{
		if(index >= 0 && index < size())
		{
			ensureLoaded(index);
			items.set(index - baseIndex, value);
			dirty = true;
		}
		else
			throw new AppException("记录索引越界");
	}
	
	/**
	 * Loading around count - 1 yields a window ending at count, so the value goes right after the
	 * last one.
	 */
	protected void append(Object value) throws AppException {
		if (count > 0) {
			ensureLoaded(count - 1);
		}
		items.add(count - baseIndex, value);
		count ++;
		dirty = true;
	}
	
	/**
	 * An index past the end becomes count; loading around index - 1, or 0 for the front, puts
	 * index - baseIndex within or just after the window.
	 */
	protected void insert(int index,Object value) throws AppException {
		if (index > count) {
			index = count;
		}
		if (index > 0) {
			ensureLoaded(index - 1);
		} else if (count > 0) {
			ensureLoaded(0);
		}
		items.add(index - baseIndex, value);
		count ++;
		dirty = true;
	}
	
	protected void appendAll(TempRecordList values) throws AppException {
		for(int i = 0; i < values.count; i++){
			append(values.get(i));
		}
	}
	
	/**
	 * The shorter window replaces the old range at the next flush.
	 */
	protected void removeAt(int index) throws AppException {
		if (index > count) {
			index = count;
		}
		ensureLoaded(index);
		items.remove(index - baseIndex);
		count --;
		dirty = true;
	}
	
	protected int size() { return count; }
	
	/**
	 * Closes and deletes the spill file and forgets every block; fileId is kept, so a later file
	 * reuses the same name.
	 */
	protected void clear() throws AppException { 
		if(file != null)
		{
			try{
				file.close();
				file = null;
				new File(fileName()).delete();
			}
			catch(Exception e){
				throw new AppException("清除临时数据文件失败:" + e.getMessage());	
			}
		}
		// With blockCount at 0, the next allocation starts a new file from offset 0.
		count = 0;
		items.clear();
		baseIndex = 0;
		head = cursor = windowStart = windowEnd = null;
		freeBlocks = null;
		blockCount = 0;
		dirty = false;
	}
	/**
	 * Runs clear when the object is collected so the file is removed; failures are printed, not
	 * thrown.
	 */
	protected void finalize() {
		try {
			clear();
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
