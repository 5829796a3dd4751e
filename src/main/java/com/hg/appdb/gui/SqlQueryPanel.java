/*
 * SQL console panel. createPanel builds a toolbar, an editor above a result area in a vertical
 * split, and a status line, so it must run before any other method touches those fields. execute
 * runs the selection, or the whole editor text, through the executor. It then replaces the lower
 * half with tabs holding a result grid and a chart, and reports the row count or update count with
 * the elapsed time. The save-as actions reuse one SaveAsDialog, passing the editor text and the
 * object kind.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class SqlQueryPanel extends DataPanel {
	SqlTextPane sqlEditor;
	JScrollPane resultScroll;
	ResultChartPanel chartPanel;
	JSplitPane splitPane;
	SaveAsDialog tableDialog;
	private ReadOnlyField statusField;
	
	
	public SqlQueryPanel(SqlExecutor database){
		this.title = "SQL命令";
		this.database = database;
		this.selectable = true;
	}

	public java.awt.Component createPanel() throws AppException {
		JPanel panel = new JPanel();
    	JScrollPane scroll = new JScrollPane(panel);
    	scroll.setBorder(BorderFactory.createEmptyBorder());
    	panel.setLayout(new BorderLayout());
    	JToolBar toolbar = new JToolBar();
    	
    	ObjectAction execAction = new ObjectAction("执行",IconLoader.loadIcon("run"),this){
			private static final long serialVersionUID = 6194000869385666315L;

			public void actionPerformed(ActionEvent e) {
				try{
					((SqlQueryPanel)target).execute();
				}catch(AppException ae){
					JOptionPane.showMessageDialog(null,ae.getMessage());
				}
			}
    	};
    	
    	toolbar.add(execAction);
    	//定义键盘事件监听器
		panel.registerKeyboardAction(execAction, KeyStroke.getKeyStroke(KeyEvent.VK_F5,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		ObjectAction highlightAction = new ObjectAction("格式化",IconLoader.loadIcon("format"),this){
			private static final long serialVersionUID = -5060051271188685733L;

			public void actionPerformed(ActionEvent e) {
				((SqlQueryPanel)target).sqlEditor.highlightAll();
			}
    	};
    	toolbar.add(highlightAction);
    	
    	ObjectAction createViewAction = new ObjectAction("存为视图",IconLoader.loadIcon("view"),this){
			private static final long serialVersionUID = -5060051271188685733L;

			public void actionPerformed(ActionEvent e) {
				try{
					((SqlQueryPanel)target).createView();
				}catch(AppException ae){
					JOptionPane.showMessageDialog(null,ae.getMessage(),"错误",JOptionPane.ERROR_MESSAGE);
				}
			}
    	};
    	toolbar.add(createViewAction);
    	
    	ObjectAction createTableAction = new ObjectAction("存为表",IconLoader.loadIcon("table"),this){
			private static final long serialVersionUID = -5060051271188685733L;
			public void actionPerformed(ActionEvent e) {
				try{
					((SqlQueryPanel)target).createTable();
				}catch(AppException ae){
					JOptionPane.showMessageDialog(null,ae.getMessage(),"错误",JOptionPane.ERROR_MESSAGE);
				}
			}
    	};
    	toolbar.add(createTableAction);
    	
    	panel.add(toolbar,BorderLayout.NORTH);
	 	
    	// In a vertical split, the left constraint places the editor on top and the right
    	// constraint places the results below.
    	splitPane = new JSplitPane();
    	splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    	panel.add(splitPane, BorderLayout.CENTER);
    	//创建语句编辑器
    	sqlEditor = new SqlTextPane();
    	sqlEditor.setFont(new Font("宋体", Font.PLAIN, 12));
    	
    	JScrollPane textScroll = new JScrollPane(sqlEditor);
    	textScroll.setBorder(BorderFactory.createEmptyBorder());
    	splitPane.add(textScroll, "left");
    	splitPane.setDividerLocation(150);
    	splitPane.setDividerSize(5);
    	
    	resultScroll = new JScrollPane();
    	resultScroll.setBorder(BorderFactory.createEmptyBorder());
    	splitPane.add(resultScroll, "right");
    	statusField = new ReadOnlyField("");
    	panel.add(statusField,BorderLayout.SOUTH);
    	
    	// Created once and reused: each query refreshes it through setRows.
    	chartPanel = new ResultChartPanel();
    	return scroll;
	}
	
	public void setStatus(String msg){
		if(msg.length() > 0){
			statusField.setText(msg);
		}else{
			statusField.setText(" ");
		}
	}
	
	protected void reset(){}
	
	/**
	 * The dialog is built once and made modal; the name is cleared on every call so a previous
	 * name does not carry over.
	 */
	private void prepareTableDialog() throws AppException{
		if(tableDialog == null){
			tableDialog = new SaveAsDialog(database);
			tableDialog.setModal(true);
		}		
		tableDialog.setValue("name","");
	}
	
	protected void createTable() throws AppException{
		prepareTableDialog();
		// createTable and createView differ only in this kind string.
		tableDialog.setObjectKind("TABLE");
		tableDialog.sqlBody = sqlEditor.getText();
		tableDialog.show();
	}
	
	protected void createView() throws AppException{
		prepareTableDialog();
		tableDialog.setObjectKind("VIEW");
		tableDialog.sqlBody = sqlEditor.getText();
		tableDialog.show();
	}
	
	public void execute() throws AppException {
			String text;
			// A selection takes priority: with two statements typed and one selected, only the
			// selected one runs.
			if(sqlEditor.getSelectedText()!=null){
				text = sqlEditor.getSelectedText();
			}else{
				text = sqlEditor.getText();
			}
			// Only the length is checked, so text made of spaces still goes to the executor.
			if(text.length()>0){
				// The timing covers database.execute alone, not building the grid.
				long startTime = System.currentTimeMillis();				
				database.execute(text);
				long endTime = System.currentTimeMillis();
				//生成状态信息
				StringBuffer statusBuffer = new StringBuffer();
				// Rows from a query go to a new grid and to the chart. Otherwise an update count
				// above -1 is reported, and anything else gets the plain completion message.
				if(database.lastResult!=null){
					RowSetTableModel model = new RowSetTableModel(database.lastResult);
					JTable grid = new JTable(model);
					grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					grid.setRowHeight(20);
					// The resultScroll field is replaced on each run, so the one created in
					// createPanel is dropped after the first execution.
					resultScroll = new JScrollPane(grid);
					chartPanel.setRows(database.lastResult);
					statusBuffer.append("查询到").append(database.lastResult.size()).append("条记录");
				}else{
					if(database.getUpdateCount()>-1){
						resultScroll = new JScrollPane();
						statusBuffer.append("执行完成").append(",影响").
						append(database.getUpdateCount()).append("条记录");
					}else{
						resultScroll = new JScrollPane();
						statusBuffer.append("执行完成");
					}
				}
				// For example, 12 rows in 35 ms give the status 查询到12条记录,耗时35毫秒.
				statusBuffer.append(",耗时").append(endTime-startTime).append("毫秒");
				setStatus(statusBuffer.toString());
				resultScroll.setBorder(BorderFactory.createEmptyBorder());
				JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
				tabbedPane.addTab("表格",IconLoader.loadIcon("table"), resultScroll);
				tabbedPane.addTab("图表",IconLoader.loadIcon("chart"), chartPanel);
				// The divider position is saved before the bottom component is swapped and
				// restored afterwards, so the editor keeps its height.
				int loc = splitPane.getDividerLocation();
				splitPane.setRightComponent(tabbedPane);
				splitPane.setDividerLocation(loc);
			}else{
				JOptionPane.showMessageDialog(null,"SQL命令不能为空","错误",JOptionPane.ERROR_MESSAGE);		
			}		
	}
	
	
}
