/*
 * Builds a demo desktop with four identical internal frames, each a grid with one row per given
 * field where the user can choose a comparison operator, a value and a sort direction. Each frame
 * wraps a four-column RowSet in a RowSetTableModel. It then attaches editable combo-box editors to
 * the operator and sort columns by index and sizes itself from the field count. The constructor
 * only stores the SqlExecutor it is given.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConditionDemo{
	
	public SqlExecutor connection;
	
	
	public ConditionDemo(SqlExecutor connection){
		this.connection = connection;
	}
	
    /**
     * All four frames share the same fields list, and each frame's setBounds places it at 0,0, so
     * they open stacked on top of one another.
     */
    public static void main(String args[]){
    	JFrame frame = new JFrame();
    	frame.setSize(800,600);
    	JDesktopPane desktop = new JDesktopPane();
    	frame.setContentPane(desktop);
    	ArrayList<Field> fields = new ArrayList<Field>();
    	fields.add(new Field("EMPNO"));
    	fields.add(new Field("ENAME"));
    	fields.add(new Field("DEPTNO"));
    	fields.add(new Field("JOB"));
    	desktop.add(new ConditionFrame("SCOTT.EMP", fields));
    	desktop.add(new ConditionFrame("SCOTT.EMP", fields));
    	desktop.add(new ConditionFrame("SCOTT.EMP", fields));
    	desktop.add(new ConditionFrame("SCOTT.EMP", fields));
    	frame.show();
    }
    
    public String getTitle(){
    	return "";
    }
    
	/**
	 * Grid of query conditions: FIELD_NAME is prefilled from each Field, and the other three
	 * columns start empty until edited.
	 */
	static class ConditionFrame extends JInternalFrame {
		private static final long serialVersionUID = 1L;
		public String title;
		/**
		 * Kept as a raw list; the constructor casts each element to Field, so any other element
		 * type fails with ClassCastException.
		 */
		public ArrayList fields;
		
		public ConditionFrame(String title, ArrayList fields){
			this.title = title;
			this.fields = fields;
			// Column order matters: editors are attached by index below, with index 1 as
			// LOGIC_OPERATOR and index 3 as ORDERBY.
			ArrayList fieldNames = new ArrayList();
			fieldNames.add(new Field("FIELD_NAME"));
			fieldNames.add(new Field("LOGIC_OPERATOR"));
			fieldNames.add(new Field("FIELD_VALUE"));
			fieldNames.add(new Field("ORDERBY"));
			// Keyed by column name and handed to the model as the header labels.
			HashMap columnLabels = new HashMap();
			columnLabels.put("FIELD_NAME","字段");
			columnLabels.put("LOGIC_OPERATOR","逻辑");
			columnLabels.put("FIELD_VALUE","值");
			columnLabels.put("ORDERBY","排序");
			RowSet rowSet = new RowSet(fieldNames);
			Row row = null;
			// Each iteration appends one row to the RowSet and writes the field's name into
			// FIELD_NAME.
			for(int i=0;i<fields.size();i++){
				try{
				    row = rowSet.add();
				}catch(AppException ae){
					JOptionPane.showMessageDialog(null,ae.getMessage(),"错误",JOptionPane.ERROR_MESSAGE);
				}
				row.set("FIELD_NAME",((Field)fields.get(i)).name);
			}			
			RowSetTableModel model = new RowSetTableModel(rowSet);
			model.columnLabels = columnLabels;
			JTable table = new JTable(model);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			//编辑器

			//逻辑运算符编辑器
			JComboBox logicEditor = new JComboBox();
			// Each KeyValue pairs the SQL operator text with its display label; because the combo
			// is editable, an operator outside this list can also be typed.
			logicEditor.addItem(new KeyValue("=","等于"));
			logicEditor.addItem(new KeyValue(">","大于"));
			logicEditor.addItem(new KeyValue(">=","大于等于"));
			logicEditor.addItem(new KeyValue("<","小于"));
			logicEditor.addItem(new KeyValue("<=","小于等于"));
			logicEditor.addItem(new KeyValue("<>","不等于"));
			logicEditor.addItem(new KeyValue("LIKE","类似"));
			logicEditor.addItem(new KeyValue("RLIKE","正则类似"));
			logicEditor.setEditable(true);			
			table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(logicEditor));
			//排序编辑器
			JComboBox sortEditor = new JComboBox();
			// The empty pair comes first and stands for no ordering.
			sortEditor.addItem(new KeyValue("",""));
			sortEditor.addItem(new KeyValue("asc","↑"));
			sortEditor.addItem(new KeyValue("desc","↓"));
			sortEditor.setEditable(true);			
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(sortEditor));
			table.setRowHeight(20);
			getContentPane().add(new JScrollPane(table));
			javax.swing.table.TableColumn aColumn = table.getColumnModel().getColumn(0);
			aColumn.setMinWidth(190);
			aColumn.setMinWidth(10);
			setTitle(title);
			setClosable(true);
			setMaximizable(false);
			setResizable(true);
			// Height is one header row plus one row per field at 22 px, plus 48 for the frame: 3
			// fields give (1+3)*22+48 = 136, and 10 fields give 290, which is exactly the fixed
			// height used above 10, so the size caps smoothly.
			if(fields.size()<=10){
				setBounds(0,0,200,(1+fields.size())*22+48);
			}else{
				setBounds(0,0,200,290);
			}
			setVisible(true);			
	    }
		
	}
	
	/**
	 * Fixed 80x28 frame with an etched border and no icon, which cannot be closed, maximized or
	 * resized; caption is not set here.
	 */
	static class PlaceholderFrame extends JInternalFrame {
		private static final long serialVersionUID = 1L;
		public String caption;
		
		public PlaceholderFrame(){
			setClosable(false);
			setMaximizable(false);
			setResizable(false);
			setVisible(true);
			setFrameIcon(null);
			setBorder(BorderFactory.createEtchedBorder());
			setBounds(0,0,80,28);
		}
		
	}

}
