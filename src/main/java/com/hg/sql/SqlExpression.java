/*
 * Parses one SQL scalar expression into a tree and evaluates it either for one row or for a whole
 * row set. parse splits at the rightmost top-level +, - or ||, and otherwise at the rightmost * or
 * /, which gives left associativity and multiplication before addition. When there is no operator
 * it classifies the text as a string or number literal, a subquery, a function call or a column
 * name. execute copies currentRow and rowMode to its children, evaluates them, and fills result,
 * resultType (a java.sql.Types code) and resultStyle. When rowMode is 1, currentRow is a Row and
 * results are single values; otherwise currentRow is a RowSet and results are arrays with one
 * entry per row.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import java.sql.Types;

public class SqlExpression extends SqlNode {	
	public Database source;
	private static final int KIND_INT =1;
	private static final int KIND_DOUBLE =2;
	private static final int KIND_STRING =3;
	public static final int KIND_COLUMN =4;
	private static final 
	int KIND_FUNCTION = 5;
	private static final 
	int KIND_BINARY = 6;
	public static final 
	int KIND_SUBQUERY = 7;
	public int kind;
	public SqlNode leftOperand;
	public SqlNode rightOperand;
	/**
	 * One of + - * / or '|', where '|' stands for the || concatenation operator.
	 */
	private char operator;
	
	public SqlExpression(String sql) {
		this.sql = sql;
	}
	
	public void parse() throws AppException {
		if (this.sql.length() > 0) {
			boolean inQuotes = false ;
			boolean afterQuote = false ;
			int nested = 0 ;
			String leftCode = "";
			String rightCode = "";
			String code = this.sql.trim();
			boolean found = false ;
			// an expression wrapped in parentheses is unwrapped and scanned again
			while (true) {
				// Scanning from the right makes the rightmost operator the root, so "1-2-3" splits
				// into "1-2" and "3" and evaluates as (1-2)-3.
				loop1 : for (int i = code.length() - 1; i > -1; i--) {
					char ch =  code.charAt(i);			
					if (ch != '\'' && afterQuote) {
						inQuotes = false ;
						afterQuote = false ;
					}
					if (ch == '\'') {
						if (!inQuotes)
							inQuotes = true ;
						else if (afterQuote)
							afterQuote = false ;
						else
							afterQuote = true ;
					} else if (!inQuotes && ch == '(') {
						nested++;
					} else if (!inQuotes && ch == ')') {
						nested--;
					} else if (!inQuotes && nested == 0
							&& (ch == '+' || ch == '-' || ch == '|') && !isUnary(code, i)) {
						this.operator = ch;
						rightCode = code.substring(i + 1);
						// In "A||B" the right '|' is met first; the index then steps back to the
						// left '|', giving left "A" and right "B". A single '|' is rejected.
						if (ch == '|') {
							i--;
							if (code.charAt(i) != '|')
								throw new AppException("无效字符|");
						}
						leftCode = code.substring(0, i);
						found = true ;
						break loop1;
					} 
				}
				if (!found) {
					// Tried only when no additive operator was found, so "1+2*3" splits at '+'.
					loop2 : for (int i = code.length() - 1; i > -1; i--) {
						char ch =  code.charAt(i);			
						if (ch != '\'' && afterQuote) {
							inQuotes = false ;
							afterQuote = false ;
						}
						if (ch == '\'') {
							if (!inQuotes)
								inQuotes = true ;
							else if (afterQuote)
								afterQuote = false ;
							else
								afterQuote = true ;
						} else if (!inQuotes && ch == '(') {
							nested++;
						} else if (!inQuotes && ch == ')') {
							nested--;
						} else if (!inQuotes && nested == 0
								&& (ch == '*' || ch == '/')) {
							operator = ch;
							leftCode = code.substring(0, i);
							rightCode = code.substring(i + 1);
							found = true ;
							break loop2;
						} 
					}				
				}
				// A fully parenthesized expression such as "(1+2)" is stripped and scanned again.
				// When the inner text starts with "SELECT ", the stripped text is kept and
				// classified as a subquery below.
				if (!found && code.charAt(0) == '(' && code.charAt(code.length() - 1) == ')') {
					code = code.substring(1, code.length() - 1).trim();
					if (!code.startsWith("SELECT "))
						continue;
				}
				break;
			}
			
			if (found) {
				leftOperand = new SqlExpression(leftCode);
				rightOperand = new SqlExpression(rightCode);
				leftOperand.parse();
				rightOperand.parse();
				this.kind = KIND_BINARY ;
			} else {
				if (code.charAt(0) == '\''
						&& code.charAt(code.length() - 1) == '\'') {
					this.resultType = Types.VARCHAR;
					this.kind = KIND_STRING ;
					parsedValue = SqlParser.unquote(code);
				} else {
					// Text with a dot is tried as a double ("1.5") and text without one as a long
					// ("12"). A qualified name such as "T.C" fails both and falls through.
					if (code.indexOf('.') >= 0) {
						try {
							parsedValue = Double.valueOf(code);
							this.resultType = Types.DOUBLE;
							this.kind = KIND_DOUBLE ;
						} catch (Exception ex) {
						}
					} else {
						try {
							parsedValue = Long.valueOf(code);
							this.resultType = Types.BIGINT;
							this.kind = KIND_INT ;
						} catch (Exception ex) {
						}
					}
					if (parsedValue == null) {
						if (code.startsWith("SELECT")) {
							this.kind = KIND_SUBQUERY ;
							leftOperand = new SelectStatement(code);
							leftOperand.parse();
						} else if (code.indexOf('(') > 0) {
							this.kind = KIND_FUNCTION ;
							leftOperand = new FunctionCall(code);
							leftOperand.parse();
						} else {
							this.kind = SqlExpression.KIND_COLUMN ;
							// NULL, TRUE and FALSE also land here as column names and are resolved
							// in execute.
							parsedValue = code;
						}
					}
				}
			}
		} else {
			// Empty text evaluates as integer 0, so "-3" splits with an empty left side and
			// computes 0 - 3.
			this.resultType = Types.BIGINT;
			this.kind = KIND_INT ;
			parsedValue = new Long(0L);
		}
		parsed = true;
	}
	
	// resultStyle 3: result is a single value; resultStyle 4: result holds one value per row
	public void execute(SqlSession session) throws AppException {
		// Parses on first use when parse was not called.
		if (!parsed)
			parse();
		if (leftOperand != null) {
			leftOperand.currentRow = currentRow;
			leftOperand.rowMode = rowMode;
		}
		if (rightOperand != null) {
			rightOperand.currentRow = currentRow;
			rightOperand.rowMode = rowMode;
		}
		if (kind == KIND_INT || kind == KIND_DOUBLE || kind == KIND_STRING) {
			if (kind == KIND_INT)
				resultType = Types.BIGINT;
			else if (kind == KIND_DOUBLE)
				resultType = Types.DOUBLE;
			else if (kind == KIND_STRING)
				resultType = Types.VARCHAR;
			if (rowMode == 1) {
				resultStyle = 3;
				this.result = parsedValue;
			} else {
				resultStyle = 4;
				// In set mode a literal is repeated once per row of the RowSet.
				int count = ((RowSet)currentRow).size();
				Object[] values = new Object[count];
				for (int i = 0; i < count; i++)
					values[i] = parsedValue;
				this.result = values;
			}
		} else if (kind == KIND_COLUMN) {
			if (rowMode == 1) {
				resultStyle = 3;
				if (parsedValue.equals("NULL")) {
					resultType = Types.VARCHAR;
					this.result = ""; 
				} else if (parsedValue.equals("TRUE")) {
					resultType = Types.BOOLEAN;
					this.result = Boolean.TRUE; 
				} else if (parsedValue.equals("FALSE")) {
					resultType = Types.BOOLEAN;
					this.result = Boolean.FALSE; 
				} else {
					Field field = null;
					// The name is looked up in the current row first, then in the session's
					// current row; if neither has it, the result is "" typed VARCHAR.
					if (currentRow != null) {
						Row row = (Row) currentRow;
						field = row.getField((String) parsedValue);
						if (field != null) {
							resultType = field.type;
							this.result = row.get((String) parsedValue);
						}
					}
					if (field == null && session != null
							&& session.currentRow != null) {
						field = session.currentRow.getField((String) parsedValue);
						if (field != null) {
							resultType = field.type;
							this.result = session.currentRow.get((String) parsedValue);
						}
					}
					if (field == null) {
						resultType = Types.VARCHAR;
						this.result = "";
					}
				}
			} else {
				resultStyle = 4;
				if (parsedValue.equals("NULL")) {
					resultType = Types.VARCHAR;
					// NULL in set mode yields an empty array, not one entry per row.
					this.result = new Object[0];
				} else {
					Field field = null;
					RowSet rowSet = (RowSet) currentRow;
					Object[] values = new Object[rowSet.size()];
					if (currentRow != null) {
						field = rowSet.getField((String) parsedValue);
						if (field != null) {
							resultType = field.type;
							for (int i = 0; i < rowSet.size(); i++)
								values[i] = rowSet.get(i).get(
										(String) parsedValue);
							this.result = values;
						}
					}
					// A column found only in the session row gives that one value repeated for
					// every row.
					if (field == null && session.currentRow != null) {
						field = session.currentRow.getField((String) parsedValue);
						if (field != null) {
							resultType = field.type;
							for (int i = 0; i < rowSet.size(); i++)
								values[i] = session.currentRow.get((String) parsedValue);
							this.result = values;
						}
					}
					if (field == null) {
						// An unknown column gives type 0 and "" for every row.
						resultType = 0;
						for (int i = 0; i < rowSet.size(); i++) {
							values[i] = "";
						}
						this.result = values;
						return;
					}
				}
			}
		} else if (kind == KIND_BINARY) {
			leftOperand.execute(session);
			rightOperand.execute(session);
			Object left = null;
			Object right = null;
			// If either side is single, the result is single, and an array side is collapsed by
			// unwrapSingleValue. Otherwise both arrays are combined element by element.
			if (leftOperand.resultStyle == 3 || rightOperand.resultStyle == 3) {
				resultStyle = 3;
				if (leftOperand.resultStyle == 4)
					((SqlExpression)leftOperand).unwrapSingleValue();
				if (rightOperand.resultStyle == 4)
					((SqlExpression)rightOperand).unwrapSingleValue();
				left = leftOperand.result;
				right = rightOperand.result;
			} else {
				resultStyle = 4;
			}
			if (operator == '-') {
				// The result is BIGINT only when both sides are BIGINT, and DOUBLE otherwise, so 5
				// - 2.0 gives 3.0.
				if (leftOperand.resultType == Types.BIGINT
						&& rightOperand.resultType == Types.BIGINT) {
					resultType = Types.BIGINT;
					if (resultStyle == 3) {
						this.result = new Long(
								Convert.toLong(left) 
										- Convert.toLong(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						// Results are written into the left operand's array, which then becomes
						// this result.
						for (int i = 0; i < leftValues.length; i++)
							leftValues[i] = new Long(Convert.toLong(leftValues[i])
											- Convert.toLong(rightValues[i]));
						this.result = leftValues;
					}
				} else {
					resultType = Types.DOUBLE;
					if (resultStyle == 3) {
						this.result = new Double(
								Convert.toDouble(left) 
										- Convert.toDouble(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						for (int i = 0; i < leftValues.length; i++)
							leftValues[i] = new Double(Convert
									.toDouble(leftValues[i])
									- Convert.toDouble(rightValues[i]));
						this.result = leftValues;
					}
				}
			} else if (operator == '*') {
				if (leftOperand.resultType == Types.BIGINT
						&& rightOperand.resultType == Types.BIGINT) {
					resultType = Types.BIGINT;
					if (resultStyle == 3) {
						this.result = new Long(
								Convert.toLong(left) 
										* Convert.toLong(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						for (int i = 0; i < leftValues.length; i++)
							leftValues[i] = new Long(Convert.toLong(leftValues[i])
											* Convert.toLong(rightValues[i]));
						this.result = leftValues;
					}
				} else {
					resultType = Types.DOUBLE;
					if (resultStyle == 3) {
						this.result = new Double(
								Convert.toDouble(left) 
										* Convert.toDouble(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						for (int i = 0; i < leftValues.length; i++)
							leftValues[i] = new Double(Convert
									.toDouble(leftValues[i])
									* Convert.toDouble(rightValues[i]));
						this.result = leftValues;
					}
				}
			} else if (operator == '/') {
				// Division always yields DOUBLE, so 7/2 gives 3.5. A single zero divisor gives the
				// string "0", while a zero divisor in a row gives 0.0.
				resultType = Types.DOUBLE;
				if (resultStyle == 3 
							&& Convert.toDouble(right) == 0.0)
					this.result = "0";
				else {
					if (resultStyle == 3) {
						this.result = new Double(Convert.toDouble(left)
										/ Convert.toDouble(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						for (int i = 0; i < leftValues.length; i++) {
							if (Convert.toDouble(rightValues[i])== 0.0)
								leftValues[i] = new Double(0.0);
							else
								leftValues[i] = new Double(Convert
												.toDouble(leftValues[i])
												/ Convert.toDouble(rightValues[i]));
						}
						this.result = leftValues;
					}
				}
			} else if (operator == '+' || operator == '|') {
				if (operator == '+' && leftOperand.resultType == Types.BIGINT
						&& rightOperand.resultType == Types.BIGINT) {
					resultType = Types.BIGINT;
					if (resultStyle == 3) {
						this.result = new Long(Convert.toLong(left)
										+ Convert.toLong(right));
					} else {
						Object[] leftValues = (Object[]) leftOperand.result;
						Object[] rightValues = (Object[]) rightOperand.result;
						for (int i = 0; i < leftValues.length; i++)
							leftValues[i] = new Long(Convert.toLong(leftValues[i])
											+ Convert.toLong(rightValues[i]));
						this.result = leftValues;
					}
				} else {
					// || or any VARCHAR operand concatenates text, so '1' + 2 gives "12". Any
					// other mix is added as doubles, so 1 + 2.5 gives 3.5.
					if (operator == '|' || leftOperand.resultType == Types.VARCHAR
							|| rightOperand.resultType == Types.VARCHAR
							) {
						resultType = Types.VARCHAR;
						if (resultStyle == 3) {
							this.result = new StringBuffer(String.valueOf(Convert
									.toStr(left))).append(Convert.toStr(right))
									.toString();
						} else {
							Object[] leftValues = (Object[]) leftOperand.result;
							Object[] rightValues = (Object[]) rightOperand.result;
							for (int i = 0; i < leftValues.length; i++)
								leftValues[i] = (new StringBuffer(String
										.valueOf(Convert.toStr(leftValues[i])))
										.append(Convert.toStr(rightValues[i]))
										.toString());
							this.result = leftValues;
						}
					} else {
						resultType = Types.DOUBLE;
						if (resultStyle == 3) {
							this.result = new Double(Convert
									.toDouble(left)
									+ Convert.toDouble(right));
						} else {
							Object[] leftValues = (Object[]) leftOperand.result;
							Object[] rightValues = (Object[]) rightOperand.result;
							for (int i = 0; i < leftValues.length; i++)
								leftValues[i] = new Double(Convert.toDouble(leftValues[i])
												+ Convert
														.toDouble(rightValues[i]));
							this.result = leftValues;
						}
					}
				}
			}
		} else if (kind == KIND_FUNCTION) {			
			leftOperand.execute(session);
			resultStyle = 3;
			// A function result typed 9001 is read as a RowSet and one typed 9000 as a Row.
			if (leftOperand.resultType == 9001) {
				RowSet rowSet = (RowSet)leftOperand.result;
				// If resultType was already 9001, the whole RowSet is kept. Otherwise the first
				// cell of the first column is used, or "" when there are no rows.
				if (this.resultType == 9001) {
					this.result = rowSet;
				} else if (rowSet.fields.size() > 0) {
					this.resultType = ((Field)rowSet.fields.get(0)).type;					
					if (rowSet.size() > 0)
						this.result = 
							rowSet.getCellValue(0, 0);
					else
						this.result = "";
				} else {
					this.resultType = Types.VARCHAR;					
				}
			} else if (leftOperand.resultType == 9000) {
				Row row = (Row)leftOperand.result;
				if (row.fields.size() > 0) {
					this.resultType = ((Field)row.fields.get(0)).type;					
					this.result = 
						row.get(((Field)row.fields.get(0)).name);
				} else {
					this.resultType = Types.VARCHAR;					
				}
			} else {
				// Any other function result passes through unchanged, including an array result in
				// set mode.
				resultStyle = leftOperand.resultStyle;
				resultType = leftOperand.resultType;
				this.result = leftOperand.result;
			}
		} else if (kind == KIND_SUBQUERY) {
			// A subquery always yields a single value under the same first-cell rule, even in set
			// mode.
			resultStyle = 3;
			leftOperand.execute(session);
			RowSet rowSet = (RowSet)leftOperand.result;
			if (this.resultType == 9001) {
				this.result = rowSet;
			} else if (rowSet.fields.size() > 0) {
				this.resultType = ((Field)rowSet.fields.get(0)).type;					
				if (rowSet.size() > 0)
					this.result = rowSet.getCellValue(0, 0);
				else
					this.result = "";
			} else {
				this.resultType = Types.VARCHAR;					
			}
		}
	}

	// a sign right after another operator: 2*-3 is 2*(-3)
	private static boolean isUnary(String code, int i) {
		// '|' is never treated as a sign.
		if (code.charAt(i) == '|')
			return false;
		String before = code.substring(0, i).trim();
		// A sign counts as unary only right after another operator: in "2*-3" the '-' follows '*',
		// so the split falls to '*'. A leading sign has nothing before it and is split as binary.
		return before.length() > 0 && "*/+-".indexOf(before.charAt(before.length() - 1)) >= 0;
	}

	/**
	 * Collapses a per-row array to one value: [5,5,5] gives 5, [5,6] gives "", and an empty array
	 * gives null.
	 */
	public void unwrapSingleValue() throws AppException {
		Object firstValue = null;
		Object[] values = ((Object[])this.result);
		if (values.length > 0)
			firstValue = values[0];
		for (int i = 1; i < values.length; i++) {
			if (!java.util.Objects.equals(values[i], firstValue)) {
				 firstValue = "";
				 break;
			}			
		}
		this.result = firstValue;
		resultStyle = 3;
	}

}
