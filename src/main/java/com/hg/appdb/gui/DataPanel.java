/*
 * Base panel that shows a query result in a table under a toolbar of create, copy, delete and
 * query buttons, and leaves the data work to subclasses. createPanel builds the widgets and stores
 * the JTable, which the action classes, refresh and runQuery later read, so it must run before any
 * of them. Subclasses override hooks such as queryRows, createRow, deleteRow, copyRow, updateCell,
 * getFields and getTableName; the defaults here return empty results or do nothing. The panel
 * registers itself as the table model's row editor, so cell edits come back through updateCell.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class DataPanel implements RowCellListener {
	public String caption;
	
	/**
	 * Display text returned by toString; the three-argument constructor fills it from its caption
	 * argument, while the public caption field is not set by any code here.
	 */
	public String title = "";
	
	protected SqlExecutor database;
	
	/**
	 * Copied into the table model in createPanel, so changing it afterwards does not affect a
	 * table that is already built.
	 */
	protected boolean editable = true;
	
	/**
	 * These flags are read when createPanel builds the toolbar (canCreate also in createActions),
	 * so they must be set before the panel is built.
	 */
	protected boolean canDelete = true;
	
	protected boolean canCreate = true;
	
	protected boolean canCopy = false;
	
	protected boolean canQuery = true;
	
	/**
	 * WHERE clause text without the keyword, set by runQuery from the query dialog; subclasses
	 * append it in queryRows, and empty means no filter.
	 */
	protected String queryCondition = "";
	
	protected boolean selectable = false;
	
	public JTable table;
	
	/**
	 * Created in createPanel with the row count; runQuery updates the count, refresh does not.
	 */
	protected ReadOnlyField statusLabel;
	
	private QueryConditionDialog queryDialog;

	public DataPanel() {		
	}

	public DataPanel(SqlExecutor database) {
		// Chains with an empty caption and a panel that is not selectable.
		this(database, "", false);
	}
	
	public DataPanel(SqlExecutor database, String caption, boolean selectable) {
		this.database = database;
		this.title = caption;
		this.selectable = selectable;
	}

	public String toString() {
		return title;
	}

	public ArrayList getItems() throws AppException {
		return new ArrayList();
	}

	public boolean isSelectable() {
		return selectable;
	}

	public RowSet queryRows() throws AppException {
		return new RowSet();
	}

	public Component createPanel() throws AppException {
		JPanel panel = new JPanel(new BorderLayout());
		JToolBar tool_bar = new JToolBar(); 
		panel.add(tool_bar, BorderLayout.NORTH);

		if(canCreate) {
			JButton create_button = new JButton(IconLoader.loadIcon("new"));
			create_button.setToolTipText("新建");
			create_button.addActionListener(new CreateAction(this, this));
			tool_bar.add(create_button);
		}

		if(canCopy) {
			JButton copy_button = new JButton(IconLoader.loadIcon("copy"));
			copy_button.setToolTipText("复制");
			copy_button.addActionListener(new CopyAction(this, this));
			tool_bar.add(copy_button);
		}

		if(canDelete) {
			JButton delete_button = new JButton(IconLoader.loadIcon("delete"));
			delete_button.setToolTipText("删除");
			delete_button.addActionListener(new DeleteAction(this, this));
			tool_bar.add(delete_button);
		}

		if(canQuery) {
			JButton query_button = new JButton(IconLoader.loadIcon("query"));
			query_button.setToolTipText("查询"); 
			query_button.addActionListener(new QueryAction(this, this));
			tool_bar.add(query_button);
		}
		
		// The query runs once while building; if it throws, the exception propagates and no panel
		// is returned.
		RowSet rowSet = queryRows();
		RowSetTableModel model = new RowSetTableModel(rowSet);
		model.rowEditor = this;
		model.editable = editable;
		// A null result means no column is locked, so every cell is editable when editable is
		// true.
		model.readonlyColumns = getReadonlyColumns();
		model.columnLabels = getColumnLabels();
		table = new JTable(model);
		table.setRowHeight(20);
		// Columns keep their widths and the scroll pane scrolls horizontally instead of squeezing
		// them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		JScrollPane scroller = new JScrollPane(table);
		panel.add(scroller, BorderLayout.CENTER);
		
		statusLabel = new ReadOnlyField("查询到" + rowSet.size() + "条");
		panel.add(statusLabel, BorderLayout.SOUTH);
	
		return panel;
	}

	protected void copyRow(Row row)  throws AppException {		
	}

	public void refresh() {
		try {
			// A failed query shows an error and leaves the old rows in the model; updateUI then
			// repaints, which is needed because the model sends no change events.
			RowSetTableModel model = (RowSetTableModel)table.getModel();
			model.rowSet = queryRows();
		}
		catch(AppException ae) {
			JOptionPane.showMessageDialog(null, ae.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
		table.updateUI();
	}
	
	public HashMap getColumnLabels() {
		return new HashMap(); 
	}
	
	public int[] getReadonlyColumns() {
		return null;
	}

	/**
	 * Each call builds a fresh list from createActions, so the menu gets new Action objects every
	 * time.
	 */
	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		ArrayList actions = createActions();
		for(int i = 0; i < actions.size(); i++) {
			Action action = (Action)actions.get(i);
			menu.add(action);
		}
		return menu;
	}
	
	public JToolBar createToolBar() {
		JToolBar tb = new JToolBar();
		ArrayList actions = createActions();
		for(int i = 0; i < actions.size(); i++) {
			Action action = (Action)actions.get(i);
			tb.add(action);
		}
		return tb;
	}
	
	/**
	 * The base panel offers only a create action, and only when canCreate is set.
	 */
	public ArrayList createActions() {
		ArrayList actions = new ArrayList();
		
		if(canCreate) {
			actions.add(new CreateMenuAction(this, "新建", IconLoader.loadIcon("new"), this));
		}
		
		return actions;
	}

	protected void createRow()  throws AppException {
	}
	
	protected void deleteRow(Row row) throws AppException {
	}

	/**
	 * The default ignores edits, so in an editable table a change reaches only the in-memory row
	 * set.
	 */
	public void updateCell(Row row, Field field, Object value) throws AppException {		
	}

	/**
	 * confirmed is read right after show returns; on cancel the previous condition and rows stay
	 * in place.
	 */
	protected void runQuery() throws AppException {
		ensureQueryDialog();
		queryDialog.show();
		if(queryDialog.confirmed) {
			// The condition is kept in the field, so later refresh calls reuse the same filter.
			this.queryCondition = queryDialog.buildWhereClause();			
			RowSetTableModel model = (RowSetTableModel)table.getModel();
			model.rowSet = queryRows();	
			statusLabel.setText("查询到" + model.rowSet.size() + "条");
			table.updateUI();
		}
	}
	
	// the query dialog is built on first use and reused afterwards
	private void ensureQueryDialog() throws AppException {
		if(queryDialog == null) {
			// getFields and getColumnLabels are called only here, so the dialog keeps the columns
			// and labels seen at first use.
			queryDialog = new QueryConditionDialog(database, getTableName(), getFields(), getColumnLabels());				
		}
	}
	
	/**
	 * Default empty name passed to the query dialog; subclasses return their table.
	 */
	protected String getTableName() {
		return "";
	}
	
	public ArrayList getFields() throws AppException {
		return new ArrayList();
	}
}
