/*
 * One column: name, java.sql.Types code (VARCHAR unless given), length and decimal scale.
 */
package com.hg.db;

import java.sql.Types;

public class Field
{
	public String name = "";
	public int type = Types.VARCHAR;
	public int length = 0;
	public int decimal = 0;
	
	public Field()
	{
	}
	
	public Field(String name)
	{
		this(name, Types.VARCHAR);
	}
	
	public Field(String name, int type)
	{
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Keeps only the text after the last dot: "t.id" gives "id", "a.b.c" gives "c".
	 */
	public String getShortName()
	{
		String s = name;
		if(name.indexOf(".") >= 0)
			s = name.substring(name.lastIndexOf(".") + 1);
		return s;
	}
}
