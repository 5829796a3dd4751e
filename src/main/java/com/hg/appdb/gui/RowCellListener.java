/*
 * Receives an edited cell as row, field and new value; it may throw AppException.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;

/**
 * 表格单元修改的监听接口
 */
public interface RowCellListener {
	public void updateCell(Row row, Field field, Object value) throws AppException;
}
