/*
 * Holds one record as a map from field name to value, plus an optional ordered Field list. A Row
 * made from a RowSet shares that set's field list and reports each set() back to it, so the set
 * writes its cached rows to disk before it reloads. Lookups accept a bare name for an
 * alias-qualified key, and the typed getters convert values and fall back to defaults.
 */
package com.hg.db;

import com.hg.sql.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Row
{
	/**
	 * Set only by Row(RowSet); when present, set() calls modifyData on it.
	 */
	private RowSet rowSet;
	
	/**
	 * Row(HashMap) leaves this null, so add, getField, toFilterStr and toString need a row made by
	 * another constructor.
	 */
	public ArrayList fields;
	
	public HashMap data = new HashMap();
	
	public int rowno;
	
	public Row(HashMap data)
	{
		this.data = data;
	}
	
	public Row(){
		fields = new ArrayList();
	}
	
	public Row(RowSet rowSet)
	{
		this.rowSet = rowSet;
		fields = this.rowSet.fields;
	}
	
	public Row(ArrayList fields, HashMap data)
	{
		this.fields = fields;
		this.data = data;
	}

	public Row(ArrayList fields){
		this.fields = fields;
	}

	public Object get(String field)
	{
		return get(field, null);
	}
	
	/**
	 * Tries the exact key first, then any key ending in "." plus the name, so "id" finds "a.id".
	 * If several keys match, the last one met in map iteration wins. A stored null counts as
	 * missing and yields defaultValue.
	 */
	public Object get(String field, Object defaultValue)
	{
		Object v = data.get(field);
		if(v == null)
		{
			// fall back to a key qualified with an alias
			Set keys = data.keySet();
			Iterator iter = keys.iterator();
			while(iter.hasNext())
			{
				String key = (String)iter.next();
				if(key.endsWith(new StringBuffer(".").append(field).toString()))
					v = data.get(key);
			}
		}
		if(v == null)
			v = defaultValue;
		return v;
	}
	
	public void set(String field, Object value)
	{
		data.put(field, value);
		if(rowSet != null)
			rowSet.modifyData();
	}
	
	/**
	 * Equal when the value maps are equal; field lists and owning sets are ignored.
	 */
	public boolean equals(Object o)
	{
		if(this == o)
			return true; 
		if( (o instanceof Row) 
			&& data.equals( ((Row)o).data ))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Prefixes every key, so "id" becomes "t.id". The field list is not renamed, and get("id")
	 * still works through the suffix fallback.
	 */
	public void addAlias(String alias)
	{
		HashMap aliased = new HashMap();
		Set keys = data.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();)
		{
			String key = (String)iter.next();
			aliased.put(new StringBuffer(String.valueOf(alias)).append(".").append(key).toString(), data.get(key));
		}
		this.data = aliased;
	}

	public String getString(String field)
	{
		return getString(field, null);
	}

	public String getString(String field, String defaultValue)
	{
		Object v = get(field);
		if(v != null)
			return com.hg.core.StringUtil.valueOf(v);
		return defaultValue;		
	}

	public long getLong(String field)
	{
		return getLong(field, 0);
	}
	
	/**
	 * Any Number and numeric String values convert; an unparsable string yields the default, not
	 * an error.
	 */
	public long getLong(String field, long defaultValue)
	{
		Object v = get(field);
		if(v != null)
		{
			// Fractions are truncated, so 3.9 gives 3. The string "3.5" fails parseLong, and
			// values of other types such as Boolean give the default.
			if(v instanceof Number)
				return ((Number)v).longValue();
			else if(v instanceof String)
			{
				try {
					return Long.parseLong((String)v);
				}
				catch (Exception e) {
					return defaultValue;
				}
			}
		}
		else			
			return defaultValue;
		return defaultValue;
	}

	public int getInt(String field)
	{
		return getInt(field, 0);
	}

	public int getInt(String field, int defaultValue)
	{
		// The long is narrowed by a cast, so out-of-range values wrap: 4294967297 becomes 1.
		return (int)getLong(field, defaultValue);
	}	
	
	/**
	 * row2 overwrites row1 on equal keys; the field lists are concatenated with duplicates kept.
	 */
	public static Row add(Row row1, Row row2)
	{		
		Row row = new Row();
		row.fields.addAll(row1.fields);
		row.fields.addAll(row2.fields);
		row.data.putAll(row1.data);
		row.data.putAll(row2.data);
		return row;		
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
	
	public static String toFilterStr(Row row)
	{
		return toFilterStr(row, false);
	}
	
	/**
	 * Writes one "name = quoted value" term per field in list order, joined by " AND "; with
	 * ignoreAlias, "t.id" is written as "id".
	 */
	public static String toFilterStr(Row row, boolean ignoreAlias)
	{
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < row.fields.size(); i++)
		{
			Field f = (Field)row.fields.get(i);
			if(i > 0)
				s.append(" AND ");
			String v = SqlParser.quote(row.getString(f.name));
			if(ignoreAlias && f.name.indexOf(".") >= 0)
				s.append(f.getShortName());
			else
				s.append(f.name);
			s.append(" = ").append(v);
		}
		return s.toString();
	}	
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < fields.size(); i++)
		{
			Field f = (Field)fields.get(i);
			if(i > 0)
				s.append(";");
			s.append(f.getShortName()).append("=").append(getString(f.name, ""));
		}
		return s.toString();
	}
}
