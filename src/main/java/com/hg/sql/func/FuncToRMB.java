/*
 * Writes a decimal amount as a currency string in Chinese numerals, using the digit tables set by
 * fillDigitTables together with the inherited group units and minus sign. The integer part goes
 * through a right-to-left digit walk followed by zero cleanup. At most three fraction digits then
 * add 角, 分 and 厘, and an amount with no fraction ends in 元整. A parse failure, or any exception
 * along the way, returns an empty string.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.core.StringUtils;

import java.util.HashMap;

/**
 * Writes an amount in financial numerals with 元, 角, 分 and 厘, reusing the parent's integer walk
 * with the financial tables of TO_CBNUM.
 */
public class FuncToRMB extends FuncToCBNum {

	protected Object calculate(HashMap p) throws AppException {
		String str = ParamUtils.get(p, "str", "");
		
		// any malformed input yields an empty string
		try {
			// The parsed number is discarded, because this call only checks that the text is
			// numeric.
			Double.parseDouble(str);
			
			this.fillDigitTables();
			
			String sInt, sDec;
			
			if (str.indexOf(".") >= 0) {
				sInt = str.substring(0, str.indexOf("."));
				sDec = str.substring(str.indexOf(".") + 1);
			} else {
				sInt = str;
				sDec = "";
				// Only the exact text "0" takes this shortcut; "00" or "-0" go through the walk.
				if (sInt.equals("0")) {
					return this.cDigit[0] + "元整";
				}			
			}
			String cNum = "";
			// The limit counts every character of the integer part, a minus sign included, because
			// the walk indexes cPlaceUnit by position.
			if (sInt.length() > 12) {   //支持12位整数
				return "";
			} else {
				for (int i = sInt.length() - 1; i > -1; i--) {
					if ((sInt.length() - i - 1) % 4 == 0 && sInt.charAt(i) != '-') {
						cNum = this.cUnit[(sInt.length() - i - 1) / 4] + cNum;
					} 
					if (sInt.charAt(i) == '-') {
						cNum = this.strMinus + cNum;
					} else {
						int digit = Integer.parseInt(String.valueOf(sInt.charAt(i)));
						// sInt.length()-i is at least 1 here, so every nonzero digit takes its
						// place unit, and a zero is kept only when something already lies to its
						// right.
						if (sInt.length() - i >= 0 && digit > 0) {
							cNum = this.cDigit[digit] 
								   + this.cPlaceUnit[sInt.length() - i - 1] + cNum;
						} else if (digit > 0 || cNum.length() > 0){
							cNum = this.cDigit[digit]  + cNum;
						} 
					}
				}	
				// Collapses each run of zero digits into a single zero.
				while (cNum.indexOf(this.cDigit[0] + this.cDigit[0]) >= 0) {
					cNum = StringUtils.replace(cNum, this.cDigit[0] + this.cDigit[0], this.cDigit[0]);
				}
				if (cNum.startsWith(this.cDigit[0])) {
					cNum = cNum.substring(1);
				} else if (cNum.startsWith(this.strMinus + this.cDigit[0])) {
					cNum = cNum.substring(2);
				}
				// A leading one-ten drops the one, so 15 reads as ten-five, and the signed form
				// keeps its sign.
				if (cNum.startsWith(this.cDigit[1] + this.cPlaceUnit[1])) {
					cNum = cNum.substring(1);
				} else if (cNum.startsWith(this.strMinus + this.cDigit[1] + this.cPlaceUnit[1])) {
					cNum = this.strMinus + cNum.substring(2);
				}
				
				if (sDec.length() > 0) {
					// A zero-only integer part is removed, and 元 follows only a non-empty one, so
					// 0.5 gives just five followed by 角.
					if (cNum.equals(this.cDigit[0])) {
						cNum = "";
					} else if (cNum.equals(this.strMinus + this.cDigit[0])) {
						cNum = this.strMinus;
					} else if (cNum.length() > 0) {
						cNum += "元";
					}
					// Fraction digits after the third are ignored, and a zero digit still writes
					// zero plus its unit, so 1.05 gives one 元, zero 角, five 分.
					for (int i = 0; i < sDec.length() && i < 3; i++) {
						int digit = Integer.parseInt(String.valueOf(sDec.charAt(i)));
						cNum += this.cDigit[digit];
						if (i == 0) {
							cNum += "角";
						} else if (i == 1) {
							cNum += "分";
						} else if (i == 2) {
							cNum += "厘";
						}
					}
				} else {				
					// With no fraction, an empty or zero-only integer part gives an empty string,
					// and any other integer part gets 元整.
					if (cNum.length() == 0 || cNum.equals(this.cDigit[0]) 
							|| cNum.equals(this.strMinus + this.cDigit[0])) {
						cNum = "";
					} else {
						 cNum += "元整"; 
					}
				}	
			}		
			// Removes a zero before either group unit, and the lower group unit when it sits right
			// after the higher one.
			return cNum.replaceAll(this.cDigit[0] + this.cUnit[1], this.cUnit[1])
					.replaceAll(this.cDigit[0] + this.cUnit[2], this.cUnit[2])
					.replace(this.cUnit[2] + this.cUnit[1], this.cUnit[2]);
		} catch (Exception e) {
			return "";
		}
	}
}
