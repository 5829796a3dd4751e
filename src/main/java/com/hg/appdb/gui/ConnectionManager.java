/*
 * Data panel listing saved database connections held in an XmlTable backed by conf/conn.xml with
 * seven columns. Queries, deletes and single-cell updates all go through that store and pick their
 * target rows by a filter string built from the selected Row. getItems wraps each stored row in a
 * ConnectionNode inside an ObjectNode. New entries are typed into a ConnectionDialog created on
 * first use, which inserts into the same store.
 */
package com.hg.appdb.gui;

import com.hg.appdb.XmlField;
import com.hg.appdb.XmlTable;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionManager extends DataPanel {
	private XmlTable connectionStore;
	private ConnectionDialog connectionDialog;
	
	public ConnectionManager(){
		super();
		title = "数据库连接";
        ArrayList fields = new ArrayList();
        fields.add(new XmlField("NAME"));
        fields.add(new XmlField("TYPE"));
        fields.add(new XmlField("USER"));
        fields.add(new XmlField("PASSWORD"));
        fields.add(new XmlField("HOST"));
        fields.add(new XmlField("PORT"));
        fields.add(new XmlField("INST"));
        // Turns off querying for this panel; queryRows takes empty strings for its last two
        // arguments.
        canQuery = false;
        connectionStore = new XmlTable("conn",null,"conf/conn.xml",fields);
	}
	
	public HashMap getColumnLabels(){
		HashMap columnLabels = new HashMap();
		columnLabels.put("NAME","名称");
		columnLabels.put("TYPE","类型");
		columnLabels.put("USER","用户");
		columnLabels.put("PASSWORD","口令");
		columnLabels.put("HOST","主机");
		columnLabels.put("PORT","端口");
		columnLabels.put("INST","数据库");
		return columnLabels;
	}
	
	public RowSet queryRows() throws AppException{
		return connectionStore.selectMerged(null,"","");
	}
	
	public void deleteRow(Row selectedRow) throws AppException{
		// The filter is derived from the selected row's values by Row.toFilterStr.
		connectionStore.delete(null,Row.toFilterStr(selectedRow));
	}
	
	public void updateCell(Row selectedRow,Field column,Object value) throws AppException{
		// Only the edited column goes into the map, so the update changes that one column.
		HashMap map = new HashMap();
		map.put(column.name,value);
		connectionStore.update(null,map,Row.toFilterStr(selectedRow));
	}
	
	public ArrayList getItems() throws AppException{		
		ArrayList items = new ArrayList();
		RowSet rows = connectionStore.selectMerged(null,"","");
		for(int i=0;i<rows.size();i++){
			items.add(new ObjectNode(new ConnectionNode(rows.get(i))));
		}
		return items;
	}
	
	protected void createRow(){
		ensureConnectionDialog();
		connectionDialog.show();
	}
    
    /**
     * Created once on first use and reused on later calls.
     */
    private void ensureConnectionDialog(){
    	if(connectionDialog==null){
    	    connectionDialog = new ConnectionDialog(connectionStore);
    	}
    }

}
