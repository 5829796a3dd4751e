/*
 * Handles one function call inside an expression. parse splits "NAME(args)" into a name and a list
 * of argument expressions, looks the name up in a static table of built-in classes, and checks the
 * argument count against that instance's bounds. execute binds the current row, row mode and
 * arguments into the function, evaluates it against the session, and copies the result and its
 * types onto this node. A name with no built-in entry is taken as a stored procedure, fetched from
 * the session at execute time and wrapped in a FuncProcedure. The function instance is kept
 * afterwards, so later executes reuse the same wrapper.
 */
package com.hg.sql;

import com.hg.sql.func.FuncProcedure;
import com.hg.sql.func.Function;
import com.hg.core.AppException;

import java.util.ArrayList;
import java.util.HashMap;

public class FunctionCall extends SqlNode {
    /**
     * Holds the built-in instance made at parse time, or null until execute wraps a stored
     * procedure.
     */
    private Function function;
	/**
	 * Holds one SqlExpression per top-level comma-separated argument, in source order.
	 */
	private ArrayList params = new ArrayList(); //参数表达式
	private String funcName = "";

	public FunctionCall(String sql) {
		this.sql = sql;
	}

	public void parse() throws AppException {
		String s = sql.trim();
		// A name must come before the first "("; both "(1)" and "ABC" reach the error below. The
		// argument text runs from the first "(" up to, but not including, the last character,
		// which is assumed to be ")"; for example "SUM(A+B)" gives "SUM" and "A+B".
		if (s.indexOf('(') > 0) {
			funcName = s.substring(0, s.indexOf('('));
			String prmStr = s.substring(s.indexOf('(') + 1, s.length() - 1);

			// COUNT(DISTINCT x) is rewritten as DISCOUNT(x): "DISTINCT " is 9 characters long, so
			// substring(9) leaves "x". STRSUM is rewritten the same way below.
			if (funcName.equals("COUNT") && prmStr.startsWith("DISTINCT ")) {
				funcName = "DISCOUNT";
				prmStr = prmStr.substring(9).trim();
			}

			if (funcName.equals("STRSUM") && prmStr.startsWith("DISTINCT ")) {
				funcName = "DISSTRSUM";
				prmStr = prmStr.substring(9).trim();
			}

			if (prmStr.length() > 0) {
				int beginIdx = 0;
				boolean startQuot = false;
				boolean endQuot = false;
				int bracketCount = 0; //维持(的数量，在单引号环形结构中的小括号不作为表达式处理

				// Splits at commas that are outside quotes and brackets. For example
				// "A,MOD(B,2),'x,y'" gives "A", "MOD(B,2)" and "'x,y'".
				for (int i = 0; i < prmStr.length(); i++) {
					char ch = prmStr.charAt(i);
					// A quote seen inside a literal may close it; the next non-quote character
					// confirms the close, so both flags reset.
					if (ch != '\'' && endQuot == true) {
						startQuot = false;
						endQuot = false;
					}

					// A second quote right after a closing candidate clears endQuot again, so a
					// doubled quote stays inside the literal, as in 'it''s'.
					if (ch == '\'') {  //环形结构开始或结束
						if (startQuot == false) {
							startQuot = true;
						} else {
							if (endQuot == true) {
								endQuot = false;
							} else {
								endQuot = true;
							}
						}
					} else if (startQuot == false && ch == '(') { //左小括号
						bracketCount++;
					} else if (startQuot == false && ch == ')') { //右小括号
						bracketCount--;
					}

					// beginIdx moves past the comma, so the next argument starts after it.
					// Argument text is not trimmed here: "A, B" gives " B".
					if (startQuot == false && bracketCount == 0 && ch == ',') {
						params.add(new SqlExpression(prmStr.substring(beginIdx,
								i)));
						beginIdx = i + 1;
					}
				}

				// Adds the last argument. After a trailing comma, as in "A,", beginIdx equals the
				// length, so no empty argument is added. Empty parentheses, as in NOW(), leave
				// params empty.
				if (beginIdx < prmStr.length()) {
					params.add(new SqlExpression(prmStr.substring(beginIdx)));
				}
			}

			function = createFunction();
			if (function != null) {
				// A bound of -1 switches that side of the check off. Stored procedures have no
				// instance yet, so their argument count is not checked here.
				if (function.minParam > -1 && params.size() < function.minParam) {
					throw new AppException("函数" + funcName + "参数数量不足");
				}
				if (function.maxParam > -1 && params.size() > function.maxParam) {
					throw new AppException("函数" + funcName + "参数数量太多");
				}
			}
			parsed = true;
		} else {
			throw new AppException("函数表达式错误");
		}
	}

	public void execute(SqlSession session) throws AppException {
		super.execute(session);
		// funcName may be "schema.proc", split at its first dot; with no dot, the schema is passed
		// as "".
		if (function == null) { //调用存储过程
			String schemaName;
			String procName;
			StoredProcedure procedure;
			if (funcName.indexOf(".") >= 0) {
				schemaName = funcName.substring(0, funcName.indexOf("."));
				procName = funcName.substring(funcName.indexOf(".") + 1);
				procedure = session.getFunction(schemaName, procName);
			} else {
				procedure = session.getFunction("", funcName);
			}
			function = new FuncProcedure(procedure);
		}		
		// eval reads these three fields, so they must be set before it runs. currentRow and
		// rowMode come from the SqlNode base.
		function.data = currentRow;
		function.dataStyle = rowMode;
		function.params = params;

		function.eval(session);
		// The function's result style goes into resultStyle and its result type into resultType.
		resultStyle = function.resDataStyle;
		resultType = function.resDataType;
		// The result is moved onto this node and cleared on the kept instance, so a later execute
		// does not start with a stale result.
		result = function.result;
		function.result = null;
	}

	/**
	 * Maps uppercase SQL function names to class names that are loaded by reflection. The lookup
	 * is case-sensitive, and a name missing from this map is treated as a stored procedure.
	 * DISCOUNT and DISSTRSUM are reached only through the DISTINCT rewrites in parse, not by name
	 * in SQL text.
	 */
	public static HashMap functionClasses = new HashMap();

	static {
		functionClasses.put("COUNT", "com.hg.sql.func.FuncCount");
		functionClasses.put("DISCOUNT", "com.hg.sql.func.FuncDisCount");
		functionClasses.put("SUM", "com.hg.sql.func.FuncSum");
		functionClasses.put("STRSUM", "com.hg.sql.func.FuncStrsum");
		functionClasses.put("DISSTRSUM", "com.hg.sql.func.FuncDisStrsum");
		functionClasses.put("AVG", "com.hg.sql.func.FuncAvg");
		functionClasses.put("MAX", "com.hg.sql.func.FuncMax");
		functionClasses.put("MIN", "com.hg.sql.func.FuncMin");
			
		functionClasses.put("DEGREES", "com.hg.sql.func.FuncDegrees");
		functionClasses.put("RADIANS", "com.hg.sql.func.FuncRadians");
		functionClasses.put("ABS", "com.hg.sql.func.FuncAbs");
		functionClasses.put("SIN", "com.hg.sql.func.FuncSin");
		functionClasses.put("COS", "com.hg.sql.func.FuncCos");
		functionClasses.put("TAN", "com.hg.sql.func.FuncTan");
		functionClasses.put("COT", "com.hg.sql.func.FuncCot");
		functionClasses.put("ACOS", "com.hg.sql.func.FuncAcos");
		functionClasses.put("ASIN", "com.hg.sql.func.FuncAsin");
		functionClasses.put("ATAN", "com.hg.sql.func.FuncAtan");
		functionClasses.put("ATAN2", "com.hg.sql.func.FuncAtan2");
		functionClasses.put("CEIL", "com.hg.sql.func.FuncCeil");
		functionClasses.put("EXP", "com.hg.sql.func.FuncExp");
		functionClasses.put("FLOOR", "com.hg.sql.func.FuncFloor");
		functionClasses.put("LOG", "com.hg.sql.func.FuncLog");
		functionClasses.put("MOD", "com.hg.sql.func.FuncMod");
		functionClasses.put("PI", "com.hg.sql.func.FuncPi");
		functionClasses.put("POWER", "com.hg.sql.func.FuncPower");
		functionClasses.put("RANDOM", "com.hg.sql.func.FuncRandom");
		functionClasses.put("ROUND", "com.hg.sql.func.FuncRound");
		functionClasses.put("SIGN", "com.hg.sql.func.FuncSign");
		functionClasses.put("SQRT", "com.hg.sql.func.FuncSqrt");
			
		functionClasses.put("ASCII", "com.hg.sql.func.FuncAscii");
		functionClasses.put("CHAR", "com.hg.sql.func.FuncChr");
		functionClasses.put("LOWER", "com.hg.sql.func.FuncLower");
		functionClasses.put("LEFT", "com.hg.sql.func.FuncLeft");
		functionClasses.put("LENGTH", "com.hg.sql.func.FuncLength");
		functionClasses.put("LPAD", "com.hg.sql.func.FuncLpad");
		functionClasses.put("RPAD", "com.hg.sql.func.FuncRpad");
		functionClasses.put("INSTR", "com.hg.sql.func.FuncInstr");
		functionClasses.put("LTRIM", "com.hg.sql.func.FuncLtrim");
		functionClasses.put("STRN", "com.hg.sql.func.FuncStrn");
		functionClasses.put("REPLACE", "com.hg.sql.func.FuncReplace");
		functionClasses.put("RIGHT", "com.hg.sql.func.FuncRight");
		functionClasses.put("RTRIM", "com.hg.sql.func.FuncRtrim");
		functionClasses.put("SPACE", "com.hg.sql.func.FuncSpace");
		functionClasses.put("SUBSTR", "com.hg.sql.func.FuncSubstr");
		functionClasses.put("TRIM", "com.hg.sql.func.FuncTrim");
		functionClasses.put("UPPER", "com.hg.sql.func.FuncUpper");
		functionClasses.put("GETSEG", "com.hg.sql.func.FuncGetSeg");
		functionClasses.put("SETSEG", "com.hg.sql.func.FuncSetSeg");

		functionClasses.put("NOW", "com.hg.sql.func.FuncNow");
		functionClasses.put("CURDATE", "com.hg.sql.func.FuncCurDate");
		functionClasses.put("CURTIME", "com.hg.sql.func.FuncCurTime");
		functionClasses.put("MONTH_DAYS", "com.hg.sql.func.FuncMonthDays");
		functionClasses.put("YEAR_DAYS", "com.hg.sql.func.FuncYearDays");
		functionClasses.put("YEAR", "com.hg.sql.func.FuncYear");
		functionClasses.put("MONTH", "com.hg.sql.func.FuncMonth");
		functionClasses.put("QUARTER", "com.hg.sql.func.FuncQuarter");
		functionClasses.put("WEEK", "com.hg.sql.func.FuncWeek");
		functionClasses.put("DAY", "com.hg.sql.func.FuncDay");
		functionClasses.put("DAY_OF_WEEK", "com.hg.sql.func.FuncDayOfWeek");//星期的序号
		functionClasses.put("DAY_OF_YEAR", "com.hg.sql.func.FuncDayOfYear");//一年中天的序号
		functionClasses.put("HOUR", "com.hg.sql.func.FuncHour");
		functionClasses.put("MINUTE", "com.hg.sql.func.FuncMinute");
		functionClasses.put("SECOND", "com.hg.sql.func.FuncSecond");
		functionClasses.put("DATE", "com.hg.sql.func.FuncDate");
		functionClasses.put("TIME", "com.hg.sql.func.FuncTime");
		functionClasses.put("ADD_YEAR", "com.hg.sql.func.FuncAddYear");
		functionClasses.put("ADD_MONTH", "com.hg.sql.func.FuncAddMonth");
		functionClasses.put("ADD_DAY", "com.hg.sql.func.FuncAddDay");
		functionClasses.put("ADD_HOUR", "com.hg.sql.func.FuncAddHour");
		functionClasses.put("ADD_MINUTE", "com.hg.sql.func.FuncAddMinute");
		functionClasses.put("ADD_SECOND", "com.hg.sql.func.FuncAddSecond");
		functionClasses.put("DAY_BETWEEN", "com.hg.sql.func.FuncDayBetween");

		functionClasses.put("USER", "com.hg.sql.func.FuncUser");
		functionClasses.put("DATABASE", "com.hg.sql.func.FuncDatabase");
		functionClasses.put("VERSION", "com.hg.sql.func.FuncVersion");

		functionClasses.put("NVL", "com.hg.sql.func.FuncNvl");
		functionClasses.put("DECODE", "com.hg.sql.func.FuncDecode");
		functionClasses.put("MAP", "com.hg.sql.func.FuncMap");
		functionClasses.put("CASE", "com.hg.sql.func.FuncCase");

	    functionClasses.put("SERIAL", "com.hg.sql.func.FuncSerial");

	    functionClasses.put("INVERT", "com.hg.sql.func.FuncInvert");
		functionClasses.put("ENUM", "com.hg.sql.func.FuncEnum");
		functionClasses.put("SPLIT", "com.hg.sql.func.FuncSplit");
		functionClasses.put("SPLITN", "com.hg.sql.func.FuncSplitn");
		functionClasses.put("CROSS", "com.hg.sql.func.FuncCross");
		functionClasses.put("NEST", "com.hg.sql.func.FuncNest");
		functionClasses.put("QUERY", "com.hg.sql.func.FuncQuery");
		functionClasses.put("ROW", "com.hg.sql.func.FuncRow");
		functionClasses.put("ROWNO", "com.hg.sql.func.FuncRowno");
		functionClasses.put("ROWSET", "com.hg.sql.func.FuncRowSet");

	    functionClasses.put("INSERT_SQL", "com.hg.sql.func.FuncInsertSql"); //动态更新SQL
		functionClasses.put("DELETE_SQL", "com.hg.sql.func.FuncDeleteSql");
		functionClasses.put("CREATE_SQL", "com.hg.sql.func.FuncCreateSql");
		functionClasses.put("EXECUTE", "com.hg.sql.func.FuncExecute");

		functionClasses.put("EVAL", "com.hg.sql.func.FuncEval");

		functionClasses.put("TO_CNUM", "com.hg.sql.func.FuncToCNum");
		functionClasses.put("TO_CBNUM", "com.hg.sql.func.FuncToCBNum");
		functionClasses.put("TO_RMB", "com.hg.sql.func.FuncToRMB");

		functionClasses.put("TO_INT", "com.hg.sql.func.FuncToInt");		
		functionClasses.put("TO_DOUBLE", "com.hg.sql.func.FuncToDouble");
		functionClasses.put("TO_STR", "com.hg.sql.func.FuncToStr");

		functionClasses.put("INT_TO_HEX", "com.hg.sql.func.FuncIntToHex");
		functionClasses.put("HEX_TO_INT", "com.hg.sql.func.FuncHexToInt");

		functionClasses.put("NEXTVAL", "com.hg.sql.func.FuncNextval");
		functionClasses.put("CURRVAL", "com.hg.sql.func.FuncCurrval");
		functionClasses.put("GETVAR", "com.hg.sql.func.FuncGetVar");
		functionClasses.put("SETVAR", "com.hg.sql.func.FuncSetVar");

		functionClasses.put("ADD_TASK", "com.hg.sql.func.FuncAddTask");
		functionClasses.put("REMOVE_TASK", "com.hg.sql.func.FuncRemoveTask");
		
		//LOB 操作
		functionClasses.put("CLOB_READ", "com.hg.sql.func.FuncCLobRead");
		functionClasses.put("BLOB_READ", "com.hg.sql.func.FuncBLobRead");
		functionClasses.put("CLOB_APPEND", "com.hg.sql.func.FuncCLobAppend");
		functionClasses.put("BLOB_APPEND", "com.hg.sql.func.FuncBLobAppend");
		functionClasses.put("LOB_CLEAR", "com.hg.sql.func.FuncLobClear");
		functionClasses.put("CLOB", "com.hg.sql.func.FuncCLob");
		functionClasses.put("BLOB", "com.hg.sql.func.FuncBLob");
		functionClasses.put("LOB_TO_FILE", "com.hg.sql.func.FuncLobToFile");
		functionClasses.put("FILE_TO_LOB", "com.hg.sql.func.FuncFileToLob");
		functionClasses.put("LOB_LENGTH", "com.hg.sql.func.FuncLobLength");
	}

	/**
	 * Creates a new instance through the no-argument constructor each time, so every FunctionCall
	 * has its own function state. It returns null for names that are not in the table.
	 */
	public Function createFunction() throws AppException {
		String className;
		Function result = null;

		if (functionClasses.get(funcName) != null) {
			className = (String) functionClasses.get(funcName);
			try {
				// A class that cannot be found, cannot be created, or is not a Function all fall
				// into the catch and become one AppException.
				result = (Function) Class.forName(className).newInstance();
				result.name = funcName;
			} catch (Exception ex) {
				throw new AppException("系统函数处理类实例化错误!");
			}
		}
		return result;
	}
	
}
