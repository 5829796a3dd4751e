/*
 * Splits an ORDER BY list into OrderItem entries kept in orderItems, each an expression text and
 * an ascending flag. parse scans the trimmed sql once and cuts it at commas outside quotes and
 * brackets. It then passes each piece to addItem, which strips a trailing direction word.
 */
package com.hg.sql;

import com.hg.core.AppException;

import java.util.ArrayList;

public class OrderByClause extends SqlNode
{

	public OrderByClause(String sql)
	{
		this.sql = sql;
	}
	
	public ArrayList orderItems= new ArrayList();
	
	public void parse() throws AppException
	{
		String text=sql.trim();
		if(text.length()==0)
		{
			throw new AppException("排序表达式为空");
		}
		
		// inFieldExpr is true inside a quoted run. A quote inside the run sets inString, and a
		// second quote clears it, so 'it''s' stays inside the run. Any other character after the
		// closing quote ends the run.
		boolean inFieldExpr=false;
		boolean inString=false;
		int bracketCount=0;
		int itemStartIndex=0;

		for(int i=0;i<text.length();i++)
		{
			char ch=text.charAt(i);
			
			if(ch!='\'' && inString)
			{
				inFieldExpr=false;
				inString=false;
			}
			
			if(ch=='\'')
			{
				if(!inFieldExpr)
				{
					inFieldExpr=true;	
				}
				else
				{
					if(inString)
					{
						inString=false;	
					}
					else
					{
						inString=true;	
					}
				}
			}
			else if(!inFieldExpr && ch=='(')
			{
				bracketCount++;
			}
			else if(!inFieldExpr && ch==')')
			{
				bracketCount--;
			}
			else if((!inFieldExpr)&&(bracketCount==0))
			{
				if(ch==',')
				{
					// Splitting "f(a,b) desc, 'x,y'" yields "f(a,b) desc" and "'x,y'", because the
					// inner commas are skipped.
					String itemSql=text.substring(itemStartIndex, i).trim();
					addItem(itemSql);
					itemStartIndex=i+1;	
				}
			}
		}
		// A trailing comma leaves itemStartIndex at the end, so no empty last item is added; ",,"
		// still adds an empty item.
		if(itemStartIndex<text.length())
		{
			String itemSql=text.substring(itemStartIndex);
			addItem(itemSql);
		}
		parsed=true;
	}

	private void addItem(String itemSql)
	{
		boolean isAsc=true;
		
		// The match ignores case and needs a leading space, so an item that is only "desc" is kept
		// as the expression itself.
		if(itemSql.toLowerCase().endsWith(" desc"))
		{
			isAsc=false;
			itemSql=itemSql.substring(0,itemSql.length()-5).trim();
		}
		if(itemSql.toLowerCase().endsWith(" asc"))
		{
			isAsc=true;
			itemSql=itemSql.substring(0,itemSql.length()-4).trim();
		}
		
		orderItems.add(new OrderItem(itemSql,isAsc));
	}
	
}
