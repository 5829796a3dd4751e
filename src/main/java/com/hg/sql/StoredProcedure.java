/*
 * Wraps a stored procedure definition as either a parameterized SQL statement (kind "SQL") or a
 * Java class loaded by name, and gives both the same access to parameters, result type and
 * evaluation.
 */
package com.hg.sql;

import com.hg.appdb.ProcedureDef;
import com.hg.core.AppException;

import java.util.ArrayList;
import java.util.HashMap;

public class StoredProcedure {
	public ParamStatement sqlFunction;
	public JavaProcedure procedure;
	public String kind;
	public String name;
	
	/**
	 * Errors during construction are printed, not thrown, so the chosen handler may be left null.
	 */
	public StoredProcedure(ProcedureDef def,ArrayList flds) {
		kind=def.type;
		name=def.name;
		try {
			if (def.type.equals("SQL")) {
				sqlFunction=new ParamStatement(def.source);
				sqlFunction.fields=flds;
				sqlFunction.expectedType=def.resType;
			} else {
				procedure=(JavaProcedure)Class.forName(def.source).newInstance();
				procedure.name=def.name;
				procedure.resType=def.resType;
				procedure.params=flds;
			}
		} catch (Exception ex) {
			System.out.print("实例化函数"+def.name+"失败");
		}
	}
	
	public ArrayList getParams() {
		if (kind.equals("SQL")) {
			return sqlFunction.fields;
		}
		// A Java procedure that did not load reports no parameters and a VARCHAR result type.
		return procedure == null ? new ArrayList() : procedure.params;
	}
	
	public int getType() {
		if (kind.equals("SQL")) {
			return sqlFunction.expectedType;
		}
		return procedure == null ? java.sql.Types.VARCHAR : procedure.resType;
	}
	
	public Object eval(SqlSession conn,HashMap dict) throws AppException {
		if (kind.equals("SQL")) {
			return sqlFunction.execute(conn,dict);
		} else {
			// a class that could not be made is reported on call
			if (procedure == null)
				throw new AppException("实例化函数"+name+"失败");
			try {
				// The session is wrapped in a DbConn for the Java procedure, and any exception it
				// throws is rethrown as an AppException that keeps only its message.
				DbConn dbConn=new DbConn(conn);
				return procedure.eval(dbConn,dict);
			} catch (Exception ex) {
				throw new AppException(ex.getMessage());
			}
		}
	}

}
