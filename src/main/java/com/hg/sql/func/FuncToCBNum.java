package com.hg.sql.func;

/**
 * TO_CBNUM: like TO_CNUM, but in the financial (big) numerals 壹, 贰, ... with 拾, 佰, 仟.
 */
public class FuncToCBNum extends FuncToCNum {

	/**
	 * Only the digit tables change; turning a number into text is left to FuncToCNum.
	 */
	protected void fillDigitTables() {
		this.cDigit = new String[] {"零", "壹", "贰", "叁", "肆",
                     "伍", "陆", "柒", "捌", "玖"};
		// Positions 4 and 8 are empty because cUnit already inserts 万 and 亿 at those places.
		this.cPlaceUnit = new String[] {"", "拾", "佰", "仟",
                        "", "拾", "佰", "仟", "", "拾", "佰", "仟"};
	}
}
