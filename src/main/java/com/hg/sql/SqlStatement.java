/*
 * Entry point for a SQL string. parse classifies the text by its leading keyword and parses it
 * with a statement node stored in delegate; execute runs that node through the session and sets
 * result and a result type code. A leading "#" asks for a system value instead, and COMMIT and
 * ROLLBACK become session calls. Text that starts with no known keyword is treated as a query,
 * with "SELECT " added in front when no set operator is found.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.db.RowSet;

public class SqlStatement extends SqlNode {
	/**
	 * Stays null for COMMIT, ROLLBACK, "#" lookups and empty input.
	 */
	public SqlNode delegate;
	
	public static final int TYPE_NONE=0;
	public static final int TYPE_NULL=1;
	public static final int TYPE_SELECT_QUERY=2;
	public static final int TYPE_DELETE=3;
	public static final int TYPE_INSERT=4;
	public static final int TYPE_UPDATE=5;
	public static final int TYPE_CREATE=6;
	public static final int TYPE_DROP=7;
	public static final int TYPE_ALTER=8;
	public static final int TYPE_COMMIT=9;
	public static final int TYPE_ROLLBACK=10;
	public static final int TYPE_OTHER=11;
	/**
	 * Stays TYPE_NONE for empty input and "#" lookups.
	 */
	protected int type=TYPE_NONE;
	public String procedureRef;
	
	public SqlNode getDelegate() {
		return delegate;
	}
	
	public int getType() {
		return type;
	}
	
	public SqlStatement() {}
	
	public SqlStatement(String s) {
		sql=s;
	}
	
	private boolean isProcedureCall=false;
	
	@Override
	public void parse() throws AppException {
		if (sql.length()>0) {
			boolean found=false;
			boolean inquote=false;
			boolean quoteCheck=false;
			int bracketcount=0;
			String sqls=sql.trim();
			// "#name" stores "name" in parsedValue; execute looks it up with getSystemValue.
			if (sqls.startsWith("#")) {
				isProcedureCall=true;
				parsedValue=sqls.substring("#".length());
			} else if (sql.equals("COMMIT")) {
				type=TYPE_COMMIT;
			} else if (sql.equals("ROLLBACK")) {
				type=TYPE_ROLLBACK;
			} else if (sqls.length()>7 && sqls.substring(0,7).equals("DELETE ")) {
				type=TYPE_DELETE;
				delegate=new DeleteStatement(sqls);
				delegate.parse();
			} else if (sqls.length()>7 && sqls.substring(0,7).equals("INSERT ")) {
				type=TYPE_INSERT;
				delegate=new InsertStatement(sqls);
				delegate.parse();
			} else if (sqls.length()>7 && sqls.substring(0,7).equals("UPDATE ")) {
				type=TYPE_UPDATE;
				delegate=new UpdateStatement(sqls);
				delegate.parse();
			} else if (sqls.length()>7 && sqls.substring(0,7).equals("CREATE ")) {
				type=TYPE_CREATE;
				delegate=new CreateStatement(sqls);
				delegate.parse();
			} else if (sqls.length()>5 && sqls.substring(0,5).equals("DROP ")) {
				type=TYPE_DROP;
				delegate=new DropStatement(sqls);
				delegate.parse();
			} else if (sqls.length()>6 && sqls.substring(0,6).equals("ALTER ")) {
				type=TYPE_ALTER;
				delegate=new AlterStatement(sqls);
				delegate.parse();
			} else {
				//check if contains UNION OR INTERSECT OR MINUS
				int i;
				char c;
				// Looks for UNION, MINUS or INTERSECT outside quotes and brackets. Quotes are
				// tracked the same way as in FunctionCall, where a doubled quote stays inside the
				// literal.
				for (i=0;i<sqls.length();i++) {
					c=sqls.charAt(i);
					if (c!='\'' && quoteCheck) {
						inquote=false;
						quoteCheck=false;
					}
					if (c=='\'') {
						if (!inquote) {
							inquote=true;
						} else if (!quoteCheck) {
							quoteCheck=true;
						} else {
							quoteCheck=false;
						}
					} else if (!inquote && c=='(') {
						bracketcount++;
					} else if (!inquote && c==')') {
						bracketcount--;
					} else if (!inquote && bracketcount==0 && i+11 <sqls.length()) {
						if (sqls.substring(i,i+7).equals(" UNION ") ||
								sqls.substring(i,i+7).equals(" MINUS ") ||
								sqls.substring(i,i+11).equals(" INTERSECT ")) {
							found=true;
							break;
						}
					}
				}
				// A set operator found here lets text through unchanged even without a leading
				// SELECT, as in "(SELECT A FROM T) UNION (SELECT A FROM U)".
				if (found) {
					type=TYPE_SELECT_QUERY;
					delegate=new SelectStatement(sqls);
					delegate.parse();
				} else {
					if (sqls.length()>7 && sqls.substring(0,7).equals("SELECT ")) {
						type=TYPE_SELECT_QUERY;
						delegate=new SelectStatement(sqls);
						delegate.parse();
					} else {
						// no leading keyword: treat as a select list
						type=TYPE_SELECT_QUERY;
						// For example "1+2" becomes "SELECT 1+2".
						delegate=new SelectStatement("SELECT "+sqls);
						delegate.parse();
					}
				}
			}
		}
		this.parsed=true;
	}

	@Override
	public void execute(SqlSession conn) throws AppException {
		//
		// make sure that sql statement is parsed before execution
		//
		if (!parsed) {
			// Parses on first use, so a caller can construct a statement and execute it directly.
			this.parse();
		}
		if (!isProcedureCall) {
			if (getType()==SqlStatement.TYPE_COMMIT) {
				conn.commitAll();
				result="";
			} else if (getType()==SqlStatement.TYPE_ROLLBACK ) {
				// ROLLBACK calls beginAll on the session and, like COMMIT, gives an empty-string
				// result.
				conn.beginAll();
				result="";
			} else if (getType()==SqlStatement.TYPE_INSERT) {
				InsertStatement ist;
				ist=(InsertStatement)getDelegate();
				// Without a column list, the table's fields from the session's schema are bound
				// here so that positional values get names.
				if (ist.getFields()==null) {
					ist.setFields(conn.getSchema(ist.getSchema()).getTable(ist.getTable()).fields);
				}
				if (ist.type==InsertStatement.VALUES_MODE) {
					result=String.valueOf(conn.insert(ist.getSchema(),ist.getTable(), ist.getValues()));
				} else if (ist.type==InsertStatement.SELECT_MODE) {
					RowSet rs=ist.querySubquery(conn);
					result=String.valueOf(conn.insertRows(ist.getSchema(),ist.getTable(), rs));
				}
				// Result type codes mark the result kind: -5 for counts, 9001 for row sets, 12 for empty
				// text.
				resultType=-5;
			} else if (getType()==SqlStatement.TYPE_DELETE) {
				DeleteStatement dlt=(DeleteStatement)getDelegate();
				result=String.valueOf(conn.delete(dlt.getSchema(),dlt.getTable(), dlt.getWhere()));
				resultType=-5;
			} else if (getType()==SqlStatement.TYPE_UPDATE) {
				UpdateStatement ustm=(UpdateStatement)getDelegate();
				result=String.valueOf(conn.update(ustm.getSchemaName(), ustm.getTableName(), ustm.getAssignments(), ustm.getWhereClause()));
				resultType=-5;
			} else if (getType()==SqlStatement.TYPE_SELECT_QUERY) {
				SelectStatement ss=(SelectStatement)getDelegate();
				ss.execute(conn);
				resultType=9001;
				result=ss.result;
				ss.result=null;
			} else if (getType()==SqlStatement.TYPE_CREATE || getType()==SqlStatement.TYPE_DROP || getType()==SqlStatement.TYPE_ALTER) {
				//commit pending changes before running the DDL statement
				conn.commitAll();
				delegate.execute(conn);
				// DDL nodes may leave result null; it is turned into "".
				if (delegate.result!=null) {
					result=delegate.result;
				} else {
					result="";
				}
				resultType=delegate.resultType;
			}
		} else {
			// The result type is found by trial. A RowSet gives 9001. Any other value goes to the
			// next check: a String that parses as an int, such as "42", gives -5 with the result
			// "42". Anything else gives 12 with "". A null value passes the cast and returns 9001
			// with a null result.
			Object val=conn.getSystemValue((String) parsedValue);
			try {
				RowSet rs=(RowSet)val;
				resultType=9001;
				result=rs;
			} catch (Exception ex) {
				try {
					Integer.parseInt((String) val);
					resultType=-5;
					result=(String)val;
				} catch (Exception ex2) {
					resultType=12;
					result="";
				}
			}
		}
	}

}
