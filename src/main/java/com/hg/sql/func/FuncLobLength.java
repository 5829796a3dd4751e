/*
 * Reports the length of the byte-mode large object stored under id as a Long; unlike the other LOB
 * functions here it does not set resDataType.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncLobLength extends Function {


	public FuncLobLength() {
		this.minParam = 1;
		this.maxParam = 1;
		this.defParams.add(new NamedField("id", Types.VARCHAR));
	}
	
	protected Object calculate(HashMap args) throws AppException {
		String id;
		
		id = ParamUtils.get(args, "id", "");
		
		LobStorage lob = new LobStorage(id, LobStorage.MODE_BYTES);
		return new Long(lob.length());
	}
	

}
