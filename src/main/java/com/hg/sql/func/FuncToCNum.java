package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * Writes a decimal string in Chinese numerals, with up to 12 integer characters. Any malformed
 * input gives "".
 */
public class FuncToCNum extends Function {
	
	protected String cUnit[] = new String[] {"", "万", "亿"};
	protected String cDigit[];
	protected String cPlaceUnit[];
	protected static String strMinus = "负";

	
	public FuncToCNum() {
		minParam = 1;
		
		defParams.add(new NamedField("str", Types.VARCHAR));
	}
	
	protected Object calculate(HashMap params) throws AppException {		
		
		String str = ParamUtils.get(params, "str", "");
		
		// any malformed input yields an empty string
		try {
			// Only validates the input; the digits are then read character by character.
			Double.parseDouble(str);
			
			// The tables are filled on each call, so a subclass can swap them by overriding
			// fillDigitTables.
			this.fillDigitTables();
			
			String sInt, sDec;
			
			if (str.indexOf(".") >= 0) {
				sInt = str.substring(0, str.indexOf("."));
				sDec = str.substring(str.indexOf(".") + 1);
			} else {
				sInt = str;
				sDec = "";
				if (sInt.equals("0")) {
					return this.cDigit[0];
				}			
			}
			String cNum = "";
			if (sInt.length() > 12) {  //支持12位整数
				return "";
			} else {
				// Walks digits right to left. Every 4th position, unless it holds the sign, first
				// prefixes the group unit. A zero is kept only when something already lies to its
				// right: 1005 builds 一千○○五.
				for (int i = sInt.length() - 1; i > -1; i--) {
					if ((sInt.length() - i - 1) % 4 == 0 && sInt.charAt(i) != '-') {
						cNum = this.cUnit[(sInt.length() - i - 1) / 4] + cNum;
					} 
					if (sInt.charAt(i) == '-') {
						cNum = this.strMinus + cNum;
					} else {
						int digit = Integer.parseInt(String.valueOf(sInt.charAt(i)));
						if (sInt.length() - i >= 0 && digit > 0) {
							cNum = this.cDigit[digit] 
								   + this.cPlaceUnit[sInt.length() - i - 1] + cNum;
						} else if (digit > 0 || cNum.length() > 0){
							cNum = this.cDigit[digit] + cNum;
						} 
					}
				}	
				// Runs of zeros collapse to one: 一千○○五 becomes 一千○五.
				while (cNum.indexOf(this.cDigit[0] + this.cDigit[0]) >= 0) {
					cNum = StringUtils.replace(cNum, this.cDigit[0] + this.cDigit[0], this.cDigit[0]);
				}
				if (cNum.startsWith(this.cDigit[0])) {
					cNum = cNum.substring(1);
				} else if (cNum.startsWith(this.strMinus + this.cDigit[0])) {
					cNum = cNum.substring(2);
				}
				// A leading 一十 loses its 一, so 10 reads 十 and 15 reads 十五.
				if (cNum.startsWith(this.cDigit[1] + this.cPlaceUnit[1])) {
					cNum = cNum.substring(1);
				} else if (cNum.startsWith(this.strMinus + this.cDigit[1] + this.cPlaceUnit[1])) {
					cNum = this.strMinus + cNum.substring(2);
				}
				
				if (sDec.length() > 0) {
					// An integer part that is empty or only a sign gets an explicit zero before
					// the decimal digits: "0.5" gives ○点五.
					if (cNum.length() == 0) {
						cNum = this.cDigit[0];
					}
					if (cNum.equals(this.strMinus)) {
						cNum = this.strMinus + this.cDigit[0];
					}
					cNum += "点";
					// Each decimal digit is read out singly, with no place units.
					for (int i = 0; i < sDec.length(); i++) {
						int digit = Integer.parseInt(String.valueOf(sDec.charAt(i)));
						cNum += this.cDigit[digit];					
					}
				}
			}		
			// Drops the zero just before 万 or 亿: 100000 builds 一十○万, then becomes 十○万, then 十万;
			// and the 万 of an all-zero group after 亿: 100000000 gives 一亿, not 一亿万.
			return cNum.replaceAll(this.cDigit[0] + this.cUnit[1], this.cUnit[1])
					.replaceAll(this.cDigit[0] + this.cUnit[2], this.cUnit[2])
					.replace(this.cUnit[2] + this.cUnit[1], this.cUnit[2]);
		} catch (Exception e) {
			return "";
		}
	}
	
	protected void fillDigitTables() {
		this.cDigit = new String[] {"○", "一", "二", "三", "四", 
                     "五", "六", "七", "八", "九"};
		this.cPlaceUnit = new String[] {"", "十", "百", "千", 
                        "", "十", "百", "千","", "十", "百", "千"};
	}
}
