/*
 * Engine entry points: login always throws "not implemented", and the database create, drop, alter
 * and load methods do nothing.
 */
package com.hg.sql;

import com.hg.core.AppException;
import java.util.HashMap;

public class SqlEngine {

	public SqlSession login(String dbName, String user, String password) throws AppException {		
		throw new AppException("没有实现");
	}
	
	public ScriptSession openManagerSession(String user, String password) throws AppException {		
		// Returns a new ScriptSession bound to this engine; user and password are not checked
		// here.
		return new ScriptSession(this);
	}
	
	public void createDatabase(String name, HashMap parameters) throws AppException {		
	}
	
	public void dropDatabase(String name) throws AppException {		
	}
	
	public void alterDatabase(String name, HashMap parameters) throws AppException {		
	}
	
	public void load() throws AppException {		
	}
}
