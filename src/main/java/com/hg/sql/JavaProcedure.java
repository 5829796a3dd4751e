package com.hg.sql;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the Java stored procedures named in the PROCEDURE catalogue.
 */
public abstract class JavaProcedure
{
	public String name;
	// result type, a java.sql.Types code
	public int resType;
	// parameter definitions (NamedField)
	public ArrayList params;

	/**
	 * conn.session may be null, so implementations must work without a session.
	 */
	public abstract Object eval(DbConn conn,HashMap args) throws Exception;
}
